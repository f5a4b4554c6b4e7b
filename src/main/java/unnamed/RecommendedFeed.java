/*
 * Process-wide recommended-items feed, reached through getInstance, that requests the personalized
 * feed from the server and tracks which recommended items are still unseen. Seen ids are persisted
 * as a comma-separated list in a string setting. Marking an item seen posts
 * RecommendedItemsAvailableNotification.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

public final class RecommendedFeed extends ComparableObject
{
    public static final LazyValue holder = new LazyValue(new TableFactory2(10));

    public static RecommendedFeed getInstance()
    {
        return (RecommendedFeed)holder.get();
    }

    public Object lock;
    public ObjectSet unseenIds;

    public otLibrary library;
    public ObjectList2 recommendedItems;
    public ConsentManager consentManager;

    public final boolean isSeen(long objectId)
    {
        synchronized (lock)
        {
            // An id counts as seen whenever it is absent from unseenIds, including ids never
            // listed there.
            return !(unseenIds.set.contains(objectId));
        }
    }

    public final void requestFeed(Callback callback)
    {
        // The caller's callback is wrapped twice, kind 16 inside kind 17, and only the outer
        // wrapper goes to the client as its completion delegate.
        DispatchingTask dispatchCallback = new DispatchingTask(this, callback, 16);
        DispatchingTask delegate = new DispatchingTask(this, dispatchCallback, 17);

        FormBodyBuilder requestFields = new FormBodyBuilder(true);
        // addStringParam and addLongParam take the value first and the field name second.
        requestFields.addStringParam(otApplication.Instance().GetBuildIdentifier().value, "oem");
        requestFields.addStringParam(otDevice.getInstance().getOsVersion(), "platform_id");
        requestFields.addStringParam("personalized_recommended", "get_feed");
        requestFields.addLongParam(MelvoVioAccountManager.getInstance().getUserId(), "customer_id");
        OtString platformName = new OtString(otDevice.getInstance().getPlatformName());
        requestFields.addLongParam(platformName.GetHash(), "device_id");

        String serverUrlRoot = "www.";
        String environment = "readerapp.example";
        String paramsUrl2 = "/api/";
        String resource = "recommended.php";
        String url = UrlBuilder2.buildUrl(serverUrlRoot, environment, paramsUrl2, resource);

        ApiClient client = new ApiClient();
        client.sendAsync(url, requestFields, 0, delegate);
    }

    public final void markSeen(long objectId)
    {
        synchronized (lock)
        {
            // isSeen takes the same lock again, which Java's reentrant monitors allow.
            if (this.isSeen(objectId))
                return;

            unseenIds.remove(objectId);
        }

        // The id is appended to the stored comma-separated list, and the whole list is written
        // back to the same setting.
        SettingsManager settings = SettingsManager.getInstance();
        OtString storedValue = settings.readString(1360, new OtString(""));
        ElementList seenIdNodes = storedValue.splitByChar(',').toNodeList();
        seenIdNodes.add(OtString.fromLong(objectId));

        settings = SettingsManager.getInstance();
        OtString value = seenIdNodes.joinWithSeparator(',');
        settings.saveString(1360, value, true);

        otNotificationCenter.Instance().PostNotification(this, "RecommendedItemsAvailableNotification");
    }
}
