/*
 * Empty marker class: its type alone is the event's meaning.
 */
package quabevio.melvovio.audio.events;

public class NewPlayerInstance
{
}
