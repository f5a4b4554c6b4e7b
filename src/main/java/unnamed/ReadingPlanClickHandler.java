/*
 * Click listener that routes a click to one of five ReadingPlanStatusFragment handlers, chosen by
 * kind and passed the fragment and clicked view.
 */
package unnamed;

import android.view.View;

import quabevio.melvovio.fragments.nrp.ReadingPlanStatusFragment;

public final class ReadingPlanClickHandler implements View.OnClickListener
{
	public final int kind;
	public final ReadingPlanStatusFragment fragment;

	public ReadingPlanClickHandler(ReadingPlanStatusFragment readingPlanStatusFragment, int kind)
	{
		this.kind = kind;
		this.fragment = readingPlanStatusFragment;
	}

	@Override
	public final void onClick(View arg)
	{
		switch (this.kind)
		{
			case 0:
				ReadingPlanStatusFragment.handlePrimaryClick(this.fragment, arg);
				break;
			case 1:
				ReadingPlanStatusFragment.handleSecondaryClick(this.fragment, arg);
				break;
			case 2:
				ReadingPlanStatusFragment.handleTertiaryClick(this.fragment, arg);
				break;
			case 3:
				ReadingPlanStatusFragment.handleQuaternaryClick(this.fragment, arg);
				break;
			// Kinds 0 to 3 map one to one; 4 and every other value, including negatives, reach the
			// quinary handler.
			default:
				ReadingPlanStatusFragment.handleQuinaryClick(this.fragment, arg);
				break;
		}
	}
}
