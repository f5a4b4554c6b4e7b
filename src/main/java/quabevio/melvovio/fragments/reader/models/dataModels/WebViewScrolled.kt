/*
 * Event type implementing IWebViewEvents that carries no state or members.
 */
package quabevio.melvovio.fragments.reader.models.dataModels

class WebViewScrolled : IWebViewEvents
