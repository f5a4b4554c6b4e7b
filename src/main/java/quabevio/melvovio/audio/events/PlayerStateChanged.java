/*
 * Immutable snapshot of the player's play-when-ready flag and integer playback state.
 */
package quabevio.melvovio.audio.events;

public class PlayerStateChanged
{
	public final boolean playWhenReady;
	public final int playbackState;
	
	public PlayerStateChanged(boolean playWhenReady, int playbackState)
	{
		this.playWhenReady = playWhenReady;
		this.playbackState = playbackState;
	}
}
