package quabevio.melvovio.fragments.annotations.events

/** Event to close the annotations
 * */
class CloseAnnotations {}
