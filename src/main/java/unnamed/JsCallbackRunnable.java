/*
 * Runnable that passes one string to the text engine web view's JavaScript interface, so the call
 * can be queued and run later. Mode 0 sends the string as output, and any other mode sends it as a
 * custom post.
 */
package unnamed;

import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

public final class JsCallbackRunnable implements Runnable
{

	public final AbstractTextEngineWebView.JavaScriptInterface jsInterface;

	public final String argument;

	public final int mode;


	public JsCallbackRunnable(final AbstractTextEngineWebView.JavaScriptInterface jsInterface, final String argument, final int mode)
	{
		this.mode = mode;

		this.jsInterface = jsInterface;

		this.argument = argument;

		return;
	}


	@Override
	public final void run()
	{
		switch (this.mode)
		{
			case 0:
			{
				AbstractTextEngineWebView.JavaScriptInterface.dispatchOutput(this.jsInterface, this.argument);

				break;
			}

			default:
			{
				AbstractTextEngineWebView.JavaScriptInterface.dispatchPostCustom(this.jsInterface, this.argument);

				break;
			}
		}

		return;
	}
}
