/*
 * Payload-free event type whose class alone signals a player error.
 */
package quabevio.melvovio.audio.events;

public class PlayerError
{
    public PlayerError()
    {
    }
}
