package quabevio.melvovio.fragments.nrp.events;

/**
 * Event that user reading plans has been refreshed
 */
public class ReadingPlansReloadEvent {
}
