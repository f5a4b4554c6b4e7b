/*
 * Holds only string constants and no logic, all lowercase snake case, kept in a companion object
 * so callers write AnalyticsContextKeys.NAME without an instance; because they are const, each use
 * inlines the literal at compile time, so a changed value reaches callers only once they are
 * rebuilt.
 */
package quabevio.melvovio.consent.flurry

class AnalyticsContextKeys {
    companion object {
        /**
         * Each value is a plain string passed along as it is, so two constants must keep distinct
         * values if their events are to be told apart; all values here differ.
         */
        const val TEXT_VIEW = "text_view"
        const val DAILY_READING = "daily_reading"
        const val DAILY_READING_TODAY_VIEW = "daily_reading_today_view"
        const val DAILY_READING_PLAN_INFO = "daily_reading_plan_info"
        const val DAILY_READING_REMINDERS = "daily_reading_reminders"
        const val GO_TO = "go_to"
        const val LIBRARY = "library"
        const val POPUP = "popup"
        const val SEARCH = "search"
        const val SEARCH_FEATURES = "search_features"
        const val SEARCH_COMMANDS = "search_commands"
        const val SEARCH_RANGES = "search_ranges"
        const val SEARCH_BOOK_FILTER = "search_book_filter"
        const val SEARCH_HISTORY = "search_history"
        const val AUDIO = "audio"
        /**
         * The value is video_player, not video, so the string sent cannot be guessed from the
         * constant name.
         */
        const val VIDEO = "video_player"
        const val STORE = "store"
        const val ACCOUNT = "account"
        const val ACCOUNT_CREATION = "account_creation"
        const val SETTINGS = "settings"
        const val PRIVACY_SETTINGS = "privacy_settings"
        const val NOTE_ICON_PICKER = "note_icon_picker"
        const val NOTE_EDITOR = "note_editor"
        const val ANNOTATIONS_LIST = "annotations_list"
        const val TAGS_LIST = "tags_list"
        const val HIGHLIGHT_CREATION = "highlight_creation"
        const val SAVED_PASSAGE_CREATION = "saved_passage_creation"
        /**
         * Copy and share popups have their own contexts, separate from the general POPUP value.
         */
        const val COPY_VERSE_POPUP = "copy_verse_popup"
        const val SHARE_VERSE_POPUP = "share_verse_popup"
        const val LIBRARY_OFFLOAD = "library_offload"
        const val LIBRARY_SETTINGS = "library_settings"
        const val MAIN_MENU = "main_menu"
        const val TEXT_MENU = "text_menu"
        const val ADVANCED_SETTINGS = "advanced_settings"
        const val ADVANCED_RG_SETTINGS = "advanced_rg_settings"
        const val RG_SECTION_SETTINGS = "rg_section_settings"
        const val STUDY_CENTER = "study_center"
        const val FIRST_RUN = "first_run"
    }
}
