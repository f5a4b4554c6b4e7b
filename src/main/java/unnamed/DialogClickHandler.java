/*
 * Click listener that forwards a click, together with its dialog and furthest-read location, to
 * one of two static handlers chosen by kind.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import quabevio.melvovio.fragments.history.FurthestReadLocationUtil;

public final class DialogClickHandler implements View.OnClickListener
{
	public final int kind;
	public final AlertDialog dialog;
	public final RecentTextLocation readLocation;

	public DialogClickHandler(AlertDialog dialog, RecentTextLocation furthestReadLocation, int kind)
	{
		this.kind = kind;
		this.dialog = dialog;
		this.readLocation = furthestReadLocation;
	}

	@Override
	public final void onClick(View arg)
	{
		switch (this.kind)
		{
			case 0:
				FurthestReadLocationUtil.handlePrimaryClick(this.dialog, this.readLocation, arg);
				break;
			// Any kind other than 0 reaches the secondary handler; only kind 0 reaches the primary
			// one.
			default:
				FurthestReadLocationUtil.handleSecondaryClick(this.dialog, this.readLocation, arg);
				break;
		}
	}
}
