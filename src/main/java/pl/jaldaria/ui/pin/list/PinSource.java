/*
 * Lists the sources a pin list can come from: feeds, user and profile lists, categories, searches
 * and tags.
 */
package pl.jaldaria.ui.pin.list;

enum PinSource {
    POPULAR,
    NEWEST,
    VIDEO,
    LOGGED_USER_OBSERVED,
    LOGGED_USER_PINS,
    LOGGED_USER_LIKED,
    PROFILE_ALL,
    PROFILE_OBSERVED,
    PROFILE_LIKED,
    CATEGORY,
    SEARCH_BY_TITLE,
    SEARCH_WITH_TAG,
    TAG,
    WATCH_PIN,
}
