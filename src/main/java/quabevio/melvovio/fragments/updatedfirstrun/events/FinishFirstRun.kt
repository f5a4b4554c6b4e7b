package quabevio.melvovio.fragments.updatedfirstrun.events

/**
 * Lifecycle event to be posted when we want to leave the first-start.
 * @param fragmentName The name of the fragment that FirstStartFragment should go to
 * @param checkForDownloads whether or not to check for open downloads
 */
class FinishFirstRun(val fragmentName:String, val checkForDownloads:Boolean) {
}
