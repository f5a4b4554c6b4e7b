package quabevio.melvovio.fragments.updatedfirstrun

// Category titles that select the category icon
const val TYPE_STRICTLY_NECESSARY = "Strictly Necessary"
const val TYPE_SMART_MESSAGING = "Smart Messaging"
const val TYPE_APP_PERFORMANCE = "App Performance"
