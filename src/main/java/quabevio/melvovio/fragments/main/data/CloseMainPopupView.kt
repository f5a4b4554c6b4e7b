/*
 * Event that asks for the main view popup to close; it carries no data.
 */
package quabevio.melvovio.fragments.main.data

class CloseMainPopupView: IOpenMainViewPopupEvents
