package quabevio.melvovio.fragments.nrp.events;

/**
 *  Event that reading plan title has been changed
 */
public class RPTitleChanged {
}
