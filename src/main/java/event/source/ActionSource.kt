/*
 * Maps raw string values to action source categories, falling back to OTHER.
 */
package event.source

enum class ActionSource {

    MOBILE_APP_INSTALL,

    CUSTOM,

    OTHER;

    companion object Factory {
        /**
         * The match is exact: "CUSTOM_APP_EVENTS" gives CUSTOM, but "CUSTOM" gives OTHER.
         */
        fun fromRawValue(rawValue: String): ActionSource {
            return when (rawValue) {
                "MOBILE_APP_INSTALL" -> MOBILE_APP_INSTALL
                "CUSTOM_APP_EVENTS" -> CUSTOM
                else -> OTHER
            }
        }
    }
}
