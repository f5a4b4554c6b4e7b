/*
 * Name-keyed publish/subscribe hub. mTokenDictionary maps each notification name to a list of
 * otNotificationToken objects, each wrapping a registered object, and mMutex guards the map and
 * those lists. Registering appends a new token and never checks for duplicates, and unregistering
 * removes the first token equal to one built for the same object. Posting snapshots a name's list
 * under the lock, then delivers to each token outside it, rechecking membership before each
 * delivery. It drops any token whose delivery returns false. The center subscribes itself to
 * LowMemory, and when it receives that name it prunes tokens that report they are no longer alive.
 */
package core.otFoundation.application;

import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import unnamed.TypedMap;
import unnamed.ComparableObject;
import unnamed.ObjectList2;
import unnamed.LazyValue;
import unnamed.ObjectFactory2;

public class otNotificationCenter extends ComparableObject
{
    public static final String DocBuilderLogMessage = "DocBuilderLogMessage";
    public static final String DocBuilderStatusMessage = "DocBuilderStatusMessage";
    public static final String DocBuilderInfo = "DocBuilderInfo";
    public static final String DocBuilderWarning = "DocBuilderWarning";
    /**
     * This value is "Error", the same string as Error, so both constants name one key and
     * listeners for either receive posts to both.
     */
    public static final String DocBuilderError = "Error";

    public static final String DocBuilderFinished = "DocBuilderFinished";
    public static final String DocBuilderUpdateParseProgress = "DocBuilderUpdateParseProgress";

    public static final String HistoryEventsChanged = "HistoryEventsChanged";

    public static final String DocumentOpenedEvent = "DocumentOpenedEvent";
    public static final String DatasourceCloseEvent = "DatasourceCloseEvent";
    public static final String DocumentsDoneDownloading = "DocumentsDoneDownloading";

    public static final String Error_With_Rescan_Library_Option = "Error_With_Rescan_Library_Option";
    public static final String Error = "Error";
    public static final String ReopenDocument = "ReopenDocument";

    public static final String CloseDownloadScreen = "CloseDownloadScreen";
    public static final String ShowBusyIndicator = "ShowBusyIndicator";
    public static final String HideBusyIndicator = "HideBusyIndicator";
    public static final String ShowUpdateList = "ShowUpdateList";

    public static final String LowMemory = "LowMemory";

    public static final String HyperlinkDeleteEvent = "HyperlinkDeleteEvent"; // Happens when a hyperlink is deleted.
    public static final String TextEngineLocationChangeEvent = "TextEngineLocationChangeEvent";
    public static final String TextEngineRecordOffsetLocationChangeEvent = "TextEngineRecordOffsetLocationChangeEvent";
    public static final String PlayBackComplete = "PlayBackComplete";
    
    public static final String FileDownloadStarted = "FileDownloadStarted";
    public static final String FileDownloadProgress = "FileDownloadProgress";
    public static final String FileDownloadFailed = "FileDownloadFailed";
    public static final String FileDownloadComplete = "FileDownloadComplete";
    
    public static final String QuabeVioMainWindowContentChanged = "QuabeVioMainWindowContentChanged";

    public static final String TableDataChangedEvent = "TableDataChangedEvent";

    public static final String UpdateMainscreenTitle = "UpdateMainscreenTitle";

    public static final String SettingsChangeEvent = "SettingsChangeEvent";

    public static final String LibraryChangedEvent = "LibraryChangedEvent";

    public static final String LoginSuccess = "LoginSuccess";
    
    public static final String RefreshRenderedAnnotation = "RefreshRenderedAnnotation";
    
    public static final String RunUpdateAnnotationsWithUI = "RunUpdateAnnotationsWithUI";
    public static final String AnnotationDataChanged = "AnnotationDataChanged";
    
    public static final String TextEngineSyncPrefix = "TextEngineSync_"; 
    public static final String TextEngineSyncGroupChangedEvent = "TextEngineSyncGroupChangedEvent"; 

    public static final String TextEngineWillToJumpToNewLocationEvent = "TextEngineWillToJumpToNewLocationEvent";
    public static final String TextEngineChangedLocationAbsolute = "TextEngineChangedLocationAbsolute";
    
    public static final String LoadStorePage = "LoadStorePage";
    /**
     * An alias with the same value as LoadStorePage, so registering or posting under either name
     * hits one list.
     */
    public static final String ReLoadStorePage = LoadStorePage;
    public static final String WebStoreHomeButton = "WebStoreHomeButton";
    public static final String iPhoneUpdateTitleBar = "iPhoneUpdateTitleBar";
    public static final String TextEngineFinishedOpening = "TextEngineFinishedOpening";
    public static final String ViewIsScrolling = "ViewIsScrolling";
    public static final String TextEngineFinishedScrolling = "TextEngineFinishedScrolling";
    public static final String ExpandToolbarButtonEvent = "ExpandToolbarButtonEvent";
    public static final String SimpleToolbarBackButtonEvent = "SimpleToolbarBackButtonEvent";

    public static final String ManagedDataStoreChangedSuccessfully = "ManagedDataStoreChangedSuccessfully";

    public static final String UpdateRelatedContentEvent = "UpdateRelatedContentEvent";
    public static final String RelatedContentConfigurationChangedEvent = "RelatedContentConfigurationChangedEvent";

    public static final String SyncManagerStartedNewSync = "SyncManagerStartedNewSync";
    public static final String SyncManagerFinishedSync = "SyncManagerFinishedSync";
    public static final String SyncManagerPercentDone = "SyncManagerPercentDone";

    public static final String AudioSyncBackgroundDownloadFinished = "AudioSyncBackgroundDownloadFinished";
    public static final String AudioSyncBackgroundDownloadFailed = "AudioSyncBackgroundDownloadFailed";
    public static final String AudioSyncBackgroundDownloadBuffering = "AudioSyncBackgroundDownloadBuffering";

    public static final String UserNoteHyperlink = "UserNoteHyperlink";
    public static final String VerseNumberHyperlink = "VerseNumberHyperlink";

    public static final String AutoScrollDown = "AutoScrollDown";
    public static final String FlickScrollUp = "FlickScrollUp";
    public static final String FlickScrollDown = "FlickScrollDown";

    public static final String FingerScrollingTimerEvent = "FingerScrollingTimerEvent";

    public static final String HTTPAuthenticationFailed = "HTTPAuthenticationFailed";
    public static final String RestartRequested = "RestartRequested";

    public static final String VerseChooserTitleUpdateEvent = "VerseChooserTitleUpdateEvent";

    public static final String ToggleFullScreenEvent = "ToggleFullScreenEvent";

    public static final String DownloadDocument = "DownloadDocument";
    public static final String DownloadFilesCountChanged = "DownloadFilesCountChanged";
    public static final String DocumentDownloadQueued = "DocumentDownloadQueued";
    public static final String DocumentDownloadStarted = "DocumentDownloadStarted";
    public static final String DocumentDownloadFinished = "DocumentDownloadFinished";
    public static final String DocumentDownloadCancelled = "DocumentDownloadCancelled";

    public static final String LibraryReloadDocumentAfterDownload = "LibraryReloadDocumentAfterDownload";
    public static final String LibraryScanComplete = "LibraryScanComplete";

    public static final String ChangeLocationEvent = "ChangeLocationEvent";

    public static final String RepaintTitleBarEvent = "RepaintTitleBarEvent";

    public static final String ShowSingleStrongsNumber = "ShowSingleStrongsNumber";

    public static final String DailyReadingAssignmentStatusChanged = "DailyReadingAssignmentStatusChanged";
    public static final String BookRibbonWasCreated = "BookRibbonWasCreated";
    public static final String BookRibbonWasDeleted = "BookRibbonWasDeleted";

    public static final String ScrollTestEvent = "ScrollTestEvent";

    public static final String SearchTermChanged = "SearchTermChanged";
    public static final String SearchRangesChanged = "SearchRangesChanged";
    public static final String SearchProgressUpdate = "SearchProgressUpdate";
    public static final String NavigationControllerContentUpdateData = "NavigationControllerContentUpdateData";

    public static final String LastReadLocationUpdatedOnAnotherDevice = "LastReadLocationUpdatedOnAnotherDevice";
    public static final String PromptUserForPossibleLastReadLocationChange = "PromptUserForPossibleLastReadLocationChange";
    public static final String PromptUserToTurnOnAutomaticDownloads = "PromptUserToTurnOnAutomaticDownloads";

    public static final String SyncQueueFinishedSyncForManagedDataSet = "SyncQueueFinishedSyncForManagedDataSet";
    
    public static final String ManagedDataUpdatedOnOtherThread = "ManagedDataUpdatedOnOtherThread";
    public static final String ManagedDataCreatedByNewerVersion = "ManagedDataCreatedByNewerVersion";

    public static final String AudioSyncStopped = "AudioSyncStopped";

    public static final String StoreThreadFinishedEvent = "StoreThreadFinishedEvent";

    public static final String DocumentInfoFetchedTaskDone = "DocumentInfoFetchedTaskDone";
    public static final String DocumentInfoUpdated = "DocumentInfoUpdated";

    public static final String AnalyticsExperimentVariantChanged = "AnalyticsExperimentVariantChanged";
    
    public static final String DisplayOneTimeCopyrightPopup = "DisplayOneTimeCopyrightPopup";
    public static final String AppInitializationCompleteEvent = "AppInitializationCompleteEvent";

    public static final String AnnotationContextManagerChangedDatabaseHandle = "AnnotationContextManagerChangedDatabaseHandle";
    public static final String DocumentDefinitionDownloadCancelled = "DocumentDefinitionDownloadCancelled";
    public static final String DocumentDefinitionDownloadFailed = "DocumentDefinitionDownloadFailed";
    public static final String DocumentDefinitionDownloadStarted = "DocumentDefinitionDownloadStarted";
    public static final String ProductDownloadFailed = "ProductDownloadFailed";
    public static final String ProductDownloadFinished = "ProductDownloadFinished";
    public static final String ProductInstallComplete = "ProductInstallComplete";
    public static final String SyncServerStatusUpdate = "SyncServerStatusUpdate";
    public static final String ManagedDataSyncClientStartedNewSync = "ManagedDataSyncClientStartedNewSync";
    public static final String ManagedDataSyncClientStartedNewSyncItemCount = "ManagedDataSyncClientStartedNewSyncItemCount";
    public static final String ManagedDataSyncClientFinishedSync = "ManagedDataSyncClientFinishedSync";
    public static final String PCReaderDiagnostics = "PCReaderDiagnostics";
    public static final String WorkspaceWillClose = "WorkspaceWillClose";
    public static final String ResourceGuideContentChanged = "ResourceGuideContentChanged";
    public static final String DRMBlockedDownload = "DRMBlockedDownload";
    public static final String DRMBlockedAccess = "DRMBlockedAccess";
    public static final String DRMPromptOnAccess = "DRMPromptOnAccess";
    public static final String DRMManifestUpdated = "DRMManifestUpdated";

    public static final String RunCommandFile_NextCommand = "RunCommandFile_NextCommand";
    public static final String RunCommandFile_NextTest01Command = "RunCommandFile_NextTest01Command";
    public static final String RunCommandFile_NextTest01SubCommand = "RunCommandFile_NextTest01SubCommand";
    
    public static final String SyncDidFinishOnOtherThread = "SyncDidFinishOnOtherThread";

    public static final String ThemeChanged = "ThemeChanged";


    /**
     * Holds the shared center that Instance() returns after casting; it is produced on the first
     * get.
     */
    static LazyValue mInstance = new LazyValue(new ObjectFactory2(22));
    /**
     * Guards mTokenDictionary and every token list in it; field initializers run before the
     * constructor body, so it exists when the constructor registers LowMemory.
     */
    protected Object mMutex = new Object();
    /**
     * Maps a name to its ObjectList2 of tokens; a list is created on first registration for that
     * name and stays in the map even when emptied.
     */
    protected TypedMap mTokenDictionary;

    public otNotificationCenter()
    {
        mTokenDictionary = new TypedMap(ObjectList2.class);
        // Self-registration makes LowMemory posts reach HandleNotification below, which runs the
        // pruning.
        RegisterObjectForNotification(this, otNotificationCenter.LowMemory);
    }
    
    /**
     * Returns a center separate from the shared one; registrations on one never receive posts made
     * on the other.
     */
    public static otNotificationCenter CreateInstance() { return new otNotificationCenter(); }

    public static otNotificationCenter Instance()
    {
        return (otNotificationCenter)mInstance.get();
    }

    // On low memory, drop tokens whose listeners are no longer alive
    @Override
    public void HandleNotification(ComparableObject pTask, String name, ComparableObject pObject)
    {
        // The reference check is a shortcut, and StringUtils.equals catches equal strings held in
        // other objects; a null name matches neither check.
        if (name == otNotificationCenter.LowMemory || StringUtils.equals(name, otNotificationCenter.LowMemory))
            synchronized (mMutex)
            {
                int nIndex;
                ObjectList2 pArray;
                // Each key's list is walked from the end, so removeAt never shifts an entry that
                // has not been visited yet; with three tokens, removing index 2 leaves indexes 1
                // and 0 unchanged.
                for (String callback_type : (Iterable<String>)mTokenDictionary)
                {
                    pArray = (ObjectList2)mTokenDictionary.getValue(callback_type);
                    for (nIndex = pArray.items.size() - 1; nIndex >= 0; nIndex--)
                    {
                        otNotificationToken pToken = (otNotificationToken)pArray.getAt(nIndex);
                        // A null entry counts as alive, so null entries added by a null
                        // registration are never pruned here.
                        boolean bAlive = pToken == null || pToken.IsAlive();

                        if (!bAlive)
                            pArray.removeAt(nIndex);
                    }
                }
            }

    }

    public void PostNotification(ComparableObject pTask, String name,ComparableObject pData)
    {
        ObjectList2 tokens = null;
        int nClients = 0;
        Object[] pTokens = null;

        synchronized (mMutex)
        {

            // Only the lookup and snapshot run under the lock; listeners are then called without
            // holding mMutex, so other threads are not blocked while a listener runs.
            tokens = (ObjectList2)mTokenDictionary.getValue(name);

            if (tokens != null)
            {
                nClients = tokens.items.size();
                // nClients and pTokens are fixed at snapshot time, so a token registered during
                // delivery does not get this post.
                pTokens = tokens.items.toArray();
            }
        }

        if (null != tokens)
            if (nClients != 0)
                for (int nIndex = 0; nIndex < nClients; nIndex++)
                {

                    // A null entry in the snapshot is still found by indexOfToken but leaves
                    // ported_token null, so it is skipped.
                    otNotificationToken ported_token = null;
                    synchronized (mMutex)
                    {
                        // The list can change between steps, so each token from the copy is
                        // posted only if it is still in the list.
                        if (indexOfToken(tokens, pTokens[nIndex]) >= 0)
                            ported_token = (otNotificationToken)pTokens[nIndex];

                    }
                    // A false return from the token means its listener is gone; that token is
                    // looked up again and removed.
                    if (ported_token != null && !ported_token.PostNotification(pTask, name,pData))
                        synchronized (mMutex)
                        {
                            // The index is looked up again because other entries may have been
                            // added or removed while the listener ran.
                            int nFound = indexOfToken(tokens, ported_token);
                            if (nFound >= 0)
                                tokens.removeAt(nFound);
                        }
                }
    }

    public void PostNotification(ComparableObject pTask, String name)
    {
        // Posts with a null payload.
        PostNotification(pTask, name,null);
    }

    private static int indexOfToken(ObjectList2 pList, Object pToken)
    {
        // Matches by reference only, so only the exact token object counts, never an equal copy.
        for (int i = 0; i < pList.items.size(); i++)
        {
            if (pList.getAt(i) == pToken)
                return i;
        }
        return -1;
    }

    public boolean NotificationHasListeners(String name)
    {
        synchronized (mMutex)
        {
            ObjectList2 tokens = (ObjectList2)mTokenDictionary.getValue(name);
            // Returns false both for a name never registered and for one whose list has been
            // emptied.
            return ((tokens != null) && (tokens.items.size() > 0));
        }
    }

    /**
     * Each name gets its own new token, so passing the same name twice, or calling again for the
     * same object, means the object is delivered to twice.
     */
    public void Register(ComparableObject pObject, String... names)
    {
        for (String name : names)
        {
            RegisterObjectForNotification(pObject, name);
        }
    }

    public otNotificationToken RegisterObjectForNotification(ComparableObject pObject, String name)
    {
        otNotificationToken ported_token = null;

        synchronized (mMutex)
        {
            ObjectList2 tokens = (ObjectList2)mTokenDictionary.getValue(name);
            // The first registration for a name creates its list and stores it in the map.
            if (tokens == null)
            {
                tokens = new ObjectList2(otNotificationToken.class);
                mTokenDictionary.put(name, tokens);
            }

            // A null object is logged as fatal, yet a null entry is still appended and null is
            // returned; posting skips such entries and pruning keeps them.
            if (pObject != null)
                ported_token = new otNotificationToken(pObject);
            else
                otLogger.Instance().LogFatal(String.format("otNotification had null when %1$s was being handled", name));
            tokens.addItem(ported_token);
        }
        return ported_token;
    }

    /**
     * Removes the object from each given name in turn; names with no list are ignored.
     */
    public void Unregister(ComparableObject pObject, String... names)
    {
        for (String name : names)
        {
            UnregisterObjectForNotification(pObject, name);
        }
    }

    public void UnregisterObjectForNotification(ComparableObject pObject, String name)
    {
        otNotificationToken ported_token;
        // A null object only logs a warning, so the null entries added by a null registration are
        // never removed here.
        if (pObject == null)
        {
            otLogger.Instance().LogWarning(String.format("Unregistering null listener for %1$s", name));
            return;
        }
        synchronized (mMutex)
        {
            ObjectList2 tokens = (ObjectList2)mTokenDictionary.getValue(name);
            if (tokens != null)
            {
                // A probe token wrapping the same object is compared with IsEqual, and only the
                // first match is removed, so an object registered twice for a name keeps one
                // token.
                ported_token = new otNotificationToken(pObject);
                int index = 0;
                for (otNotificationToken test : (ArrayList<otNotificationToken>)tokens.items)
                {
                    if (test != null && test.IsEqual(ported_token))
                    {
                        tokens.removeAt(index);
                        // The loop ends right after the removal, so it never continues over the
                        // list after it has changed.
                        break;
                    }
                    index++;
                }
            }
        }
    }
}
