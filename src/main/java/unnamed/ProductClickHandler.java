/*
 * Click listener that sends a click to one of three ProductFragment handlers, chosen by kind.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.store.product.ProductFragment;

public final class ProductClickHandler implements View.OnClickListener
{
	public final int kind;
	public final ProductFragment fragment;

	public ProductClickHandler(ProductFragment p, int i)
	{
		this.kind = i;
		this.fragment = p;
	}

	@Override
	public final void onClick(View arg)
	{
		switch (this.kind)
		{
			case 0:
				ProductFragment.handlePrimaryClick(this.fragment, arg);
				break;
			case 1:
				ProductFragment.handleSecondaryClick(this.fragment, arg);
				break;
			// Kinds 0 and 1 are explicit; every other value reaches the tertiary handler.
			default:
				ProductFragment.handleTertiaryClick(this.fragment, arg);
				break;
		}
	}
}
