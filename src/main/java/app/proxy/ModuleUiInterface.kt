package app.proxy

/**
 * The UI side that a feature module offers to the others through its router.
 */
interface ModuleUiInterface
