package quabevio.melvovio.fragments.split.events

// Marker interface for events sent to the split window.
interface ISplitWindowEvents
