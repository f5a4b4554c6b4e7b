/*
 * Event that carries an integer type and the player control view tied to a media connection.
 */
package quabevio.melvovio.audio.events;

import com.google.android.exoplayer2.ui.PlayerControlView;

public class MediaConnectedEvent
{
	public final int type;
	public final PlayerControlView controlView;
	public MediaConnectedEvent(int type, PlayerControlView controlView)
	{
		this.type = type;
		this.controlView = controlView;
	}
}
