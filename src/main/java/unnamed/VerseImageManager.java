/*
 * Lazily created singleton that keeps a local verse_images folder and message-related settings. It
 * stores boolean settings through MultiTableRecord and maps four version ids to abbreviations for
 * image file names. On construction, it makes sure a message channel with topic_id 1 exists and is
 * subscribed.
 */
package unnamed;

import android.content.Context;

import core.otFoundation.application.otNotificationCenter;

public class VerseImageManager extends ComparableObject {
    public static final LazyValue factory;
    public final SerialTaskQueue cache = new SerialTaskQueue();
    /**
     * Created or fetched once per instance when field initializers run, before the constructor
     * body.
     */
    public final FileDirectory imageFolder = ((FileDirectory) AppServices.getAppData().GetLocalFolder()).getOrCreateDirectory(3, "verse_images");

    public static final VerseImageManager getInstance() {
        return (VerseImageManager) factory.get();
    }

    /**
     * A missing setting is first saved as true, so badging defaults to on; false comes back only
     * if that save also yields null or the stored setting is off.
     */
    public static final boolean isBadgingEnabled() {
        MultiTableRecord setting = MultiTableRecord.findSettingByKey("enableBadging");
        if (setting == null) {
            setting = MultiTableRecord.saveSetting("enableBadging", true);
        }

        return setting != null ? setting.isSettingEnabled() : false;
    }

    /**
     * Stores the badging setting that isBadgingEnabled reads.
     */
    public final void saveBadgingPrefsToDatabase(boolean enabled) {
        MultiTableRecord.saveSetting("enableBadging", enabled);
    }

    /**
     * Stores the test-messages setting and tells the messaging listeners, as badging does.
     */
    public final void setTestMessages(Context context, boolean enabled) {
        MultiTableRecord.saveSetting("testMessages", enabled);
        // The notification goes out after the save, with this manager as sender.
        otNotificationCenter.Instance().PostNotification(this, "MessagingPreferenceChanged");
    }

    public final boolean getTestMessages(Context context) {
        MultiTableRecord setting = MultiTableRecord.findSettingByKey("testMessages");
        // Unlike badging, a missing test-messages setting reads as false and nothing is saved.
        return setting != null && setting.isSettingEnabled();
    }

    public static final String getVersionAbbreviation(int versionId) {
        String abbreviation;
        switch(versionId) {
            case 16615:
                abbreviation = "KJV";
                break;
            case 16633:
                abbreviation = "NKJV";
                break;
            case 16725:
                abbreviation = "NVI";
                break;
            case 17562:
                abbreviation = "NIV";
                break;
            // Any id outside the four listed returns null.
            default:
                return null;
        }

        return abbreviation;
    }

    public static final String getImageFileName(int book, int chapter, int versionId) {
        String abbreviation = getVersionAbbreviation(versionId);
        // %02d pads to at least two digits: book 1, chapter 3 and version 16615 give
        // "01_03_KJV.jpg"; an unmapped version gives null.
        return abbreviation == null ? null : String.format("%02d_%02d_%s.jpg", book, chapter, abbreviation);
    }

    public VerseImageManager() {
        ManagedMessagesTable ownerChannels = ManagedMessagesTable.getInstance();
        SelectQuery query = new SelectQuery(MultiTableRecord.getMessageChannels().GetTableName());
        WhereClause where = new WhereClause();
        where.addEqualsCondition(1L, "topic_id");
        query.whereClause = where;
        // Only the first matching row is used; its item is read as a LongValue id and resolved to
        // the channel object.
        ObjectList ownerChannelsList = ownerChannels.GetManagedDataContext().queryRows(query);
        ManagedDataObject existingTopic = ownerChannelsList.items.size() > 0 ? MultiTableRecord.findChannelById(((LongValue) ownerChannelsList.getItem(0L)).value) : null;

        // create and subscribe to the default channel when it doesn't exist yet
        if (existingTopic == null) {
            ManagedDataObject defaultTopic = MultiTableRecord.findChannelById(ManagedMessagesTable.getInstance().GetManagedDataContext().createObject(MultiTableRecord.getMessageChannels().GetTableName(), null));
            if (defaultTopic != null) {
                defaultTopic.putInt64AtColumnNamed("topic_id", 1L);
                defaultTopic.putStringAtColumnNamed("channel_name", new OtString("messages_from_olive_tree"));
                defaultTopic.putStringAtColumnNamed("fallback_channel_name", new OtString("Messages from Northwind Books"));
                defaultTopic.Save();
                // The subscription flag is set and saved only after the first save of topic and
                // names. The change is then posted with the new channel as sender.
                defaultTopic.putInt64AtColumnNamed("is_subscribed", 1L);
                defaultTopic.Save();
                otNotificationCenter.Instance().PostNotification(defaultTopic, "ChannelSubscriptionChangedNotification");
            }
        }
    }

    static {
        factory = new LazyValue(new ObjectFactory2(17));
    }
}
