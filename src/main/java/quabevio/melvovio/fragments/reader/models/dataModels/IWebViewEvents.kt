package quabevio.melvovio.fragments.reader.models.dataModels

/**
 * marker for events sent to a web view
 */
interface IWebViewEvents
