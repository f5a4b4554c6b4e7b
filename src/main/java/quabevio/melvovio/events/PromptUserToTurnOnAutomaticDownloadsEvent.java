package quabevio.melvovio.events;

// TODO: make this a singleton event
// Note: this is just a signal event, "no params"
public class PromptUserToTurnOnAutomaticDownloadsEvent {}
