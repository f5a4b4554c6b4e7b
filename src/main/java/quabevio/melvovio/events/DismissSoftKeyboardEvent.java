package quabevio.melvovio.events;

//TODO: make this a singleton event
//this is just a signal event (no parameters)
public class DismissSoftKeyboardEvent {}
