/*
 * Declares no members, so an instance conveys nothing beyond its own type.
 */
package quabevio.melvovio.util.keyboard.events;

public class FullscreenSplitEvent {}
