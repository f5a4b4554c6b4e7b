package quabevio.melvovio.fragments.nrp.viewmodels

/**
 * %d takes the template id, so id 42 gives "readingtemplate_42.sqlite".
 */
private const val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"
