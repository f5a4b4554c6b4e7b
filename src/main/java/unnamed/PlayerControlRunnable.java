/*
 * Deferred action on a PlayerControlView: kind 0 runs the static PlayerControlView.a on it, and
 * any other kind calls hide().
 */
package unnamed;

import com.google.android.exoplayer2.ui.PlayerControlView;

public final class PlayerControlRunnable
	implements Runnable
	{

	public final void run()
		{
		switch(kind)
			{
			case 0: 
				PlayerControlView.a(view);
				break;
			default: 
				view.hide();
				break;
			}
		}


	public PlayerControlRunnable(int purpose, PlayerControlView wrapped)
		{
		kind = purpose;
		view = wrapped;
		}
	

	public final int kind;
	

	public final PlayerControlView view;
	}
