/*
 * Maps one channel constant to a notification channel's localized display name, read from string
 * resources through the given Context, and to a fixed ID string. Values other than the eight
 * constants leave every field null. The description field is never assigned, so
 * getChannelDescription returns null for every channel.
 */
package quabevio.melvovio.util.notification;

import android.content.Context;

import quabevio.melvovio.R;

public class NotificationInfo {

	/**
	 * The constants are distinct powers of two, yet the constructor matches exact values, so a
	 * combination such as Channel_FileDownload | Channel_AudioMediaService = 3 reaches the default
	 * branch.
	 */
	public final static int Channel_FileDownload = 1;
	public final static int Channel_AudioMediaService = 2;
	public final static int Channel_AudioDownloadService = 32;
	public final static int Channel_Carnival = 4;
	public final static int Channel_ReadingPlans = 8;
	public final static int Channel_VerseOfTheDay = 16;
	public final static int Channel_SyncNotification = 64;
	public final static int Channel_BundleInstallation = 128;

	private String mChannelName = null;
	private String mChannelID = null;
	private String mChannelDescription = null;

	/**
	 * Only the names depend on the locale; the IDs are fixed literals and stay the same whatever
	 * language is active.
	 */
	public NotificationInfo(Context context, int channelID) {
		switch (channelID) {
			case Channel_Carnival:
				mChannelName = context.getString(R.string.carnival_notification_channel_name);
				mChannelID = "CARNIVAL_CHANNEL_ID";
				break;
			case Channel_AudioDownloadService:
				mChannelName = context.getString(R.string.audio_download_service_notification_channel_name);
				mChannelID = "AUDIO_DOWNLOAD_SERVICE_CHANNEL_ID";
				break;
			case Channel_AudioMediaService:
				mChannelName = context.getString(R.string.audio_media_service_notification_channel_name);
				mChannelID = "AUDIO_MEDIA_SERVICE_CHANNEL_ID";
				break;
			case Channel_FileDownload:
				mChannelName = context.getString(R.string.file_download_notification_channel_name);
				mChannelID = "FILE_DOWNLOAD_CHANNEL_ID";
				break;
			case Channel_ReadingPlans:
				mChannelName = context.getString(R.string.reading_plan_notification_channel_name);
				mChannelID = "READING_PLANS_CHANNEL_ID";
				break;
			case Channel_VerseOfTheDay:
				mChannelName = context.getString(R.string.verse_of_the_day_notification_channel_name);
				mChannelID = "VERSE_OF_THE_DAY_CHANNEL_ID";
				break;
			case Channel_SyncNotification:
				mChannelName = context.getString(R.string.sync_notification_channel_name);
				mChannelID = "SYNC_CHANNEL_ID";
				break;
			case Channel_BundleInstallation:
				mChannelName = context.getString(R.string.bundle_notification_channel_name);
				mChannelID = "BUNDLE_CHANNEL_ID";
				break;
			// Leaves the name and ID null, so getChannelID and getChannelName return null.
			default:
				return;
		}
	}

	public String getChannelID() {
		return mChannelID;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public String getChannelDescription() {
		return mChannelDescription;
	}
}
