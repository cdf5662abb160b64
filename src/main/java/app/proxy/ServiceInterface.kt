package app.proxy

/**
 * The service side that a feature module offers to the others through its router.
 */
interface ServiceInterface
