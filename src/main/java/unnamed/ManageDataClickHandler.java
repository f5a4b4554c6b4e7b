/*
 * Click listener that forwards a click with its fragment and content section to one of two static
 * handlers in ManageDataSettingFragment.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.updatedfirstrun.ManageDataSettingFragment;

public final class ManageDataClickHandler implements View.OnClickListener
{
	public final int kind;
	public final ManageDataSettingFragment fragment;
	public final ContentSection item;

	public ManageDataClickHandler(ManageDataSettingFragment fragment, ContentSection item, int kind)
	{
		this.kind = kind;
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public final void onClick(View arg0)
	{
		switch (this.kind)
		{
			case 0:
				ManageDataSettingFragment.handlePrimaryClick(this.fragment, this.item, arg0);
				break;
			// Any kind other than 0, not only 1, reaches the secondary handler.
			default:
				ManageDataSettingFragment.handleSecondaryClick(this.fragment, this.item, arg0);
				break;
		}
	}
}
