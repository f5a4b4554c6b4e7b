package quabevio.melvovio.events;

// TODO: make this a singleton event
//This would be a singleton; all listeners don't care about any instance.
// just stating that the preferences have been RESET
public class ResetPrefsEvent {}
