package settings

import app.proxy.ServiceInterface

/**
 * The settings module's service side; it offers nothing beyond being found.
 */
interface SummaryService : ServiceInterface
