package app.share

/**
 * The kinds of super-link entity found in a summary; each has its own menu (see [MidaLorFactory]).
 */
enum class EntityType {
    PHONE,
    EXPRESS,
    ADDRESS,
    SCHEDULE,
    NO_TIME_SCHEDULE,
    EMAIL,
    WEB
}
