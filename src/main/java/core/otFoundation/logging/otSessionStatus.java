/*
 * Keeps one process-wide table of session state, mapping key names to text values for reporting.
 * Callers record values through the LogStateForKeyAs* methods. These format booleans, numbers and
 * strings as OtString values and pass each one through _shouldLogKeyState, so a key that has a
 * ranking list can only move forward along that list. The constructor seeds defaults, starts the
 * session timer and registers for the messaging-preference notification that refreshes the badge
 * setting. GetStatusDictionary refreshes the session length and login flag, then returns a
 * snapshot table. Outside the constructor, every read and write of the table, the rankings and the
 * timer fields happens while holding mLock.
 */
package core.otFoundation.logging;

import android.os.Build;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.settings.MelvoVioAccountManager;

import org.apache.commons.lang3.StringUtils;

import unnamed.BuildInfo;
import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.ValueHashTable;
import unnamed.VerseImageManager;

/**
 * Extends ComparableObject so it can be registered with otNotificationCenter and override
 * HandleNotification.
 */
public class otSessionStatus extends ComparableObject {

  /**
   * Key names under which values are stored in mStatus; once logged, each appears under that exact
   * text in the dictionary from GetStatusDictionary.
   */
  public static final String SESSION_LENGTH                               = "session_length";
  public static final String USER_LOGGED_IN                               = "user_logged_in";
  public static final String STORE_BUTTON_SOURCE                          = "store_button_source";
  public static final String STORE_LINKED_FROM_MESSAGE_ID                 = "store_linked_from_message_id";
  public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED   = "session_deepest_message_center_view_opened";
  public static final String SESSION_FIRST_RUN                            = "session_first_run";
  public static final String SESSION_PURCHASES_THIS_SESSION               = "purchases_this_session";
  public static final String SESSION_RESOURCE_GUIDE_OPENED                = "session_resource_guide_opened";
  public static final String SESSION_VERSE_CHOOSER_OPENED                 = "session_verse_chooser_opened";
  public static final String SESSION_STORE_PRODUCT_PAGE_VIEW_COUNT        = "store_product_page_view_count";
  public static final String SESSION_STORE_VIEW_DURATION                  = "store_view_duration";
  public static final String SESSION_DEVICE_MODEL                         = "device_model";
  public static final String SESSION_OS_VERSION                           = "os_version";
  public static final String SESSION_STORE_DID_VIEW_PREVIEW               = "store_did_view_preview";
  public static final String SESSION_APP_VERSION                          = "app_version";
  public static final String SESSION_VOTD_SOURCE                          = "votd_source";
  public static final String SESSION_DID_USE_P2P_RECOMMENDATION           = "did_use_product_to_product_recommendation";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_TYPE           = "session_last_handled_deeplink_type";
  public static final String SESSION_LIBRARY_RECOMMENDED_PERSONA          = "session_library_recommended_persona";
  public static final String SESSION_LIBRARY_RECOMMENDED_MODEL            = "session_library_recommended_model";
  public static final String SESSION_LIBRARY_RECOMMENDED_CAMPAIGN_ID      = "session_library_recommended_campaign_id";
  public static final String SESSION_LIBRARY_RECOMMENDED_LAYOUT           = "session_library_recommended_layout";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE              = "subscription_buy_source";
  public static final String SESSION_MAIN_BADGE_COUNT                     = "session_main_badge_count";
  public static final String SESSION_MAIN_BADGE_ENABLED                   = "session_main_badge_enabled";
  public static final long SESSION_SLEEP_TIME_TOLERANCE_SECONDS           = 600L;

  /**
   * Banner field names, written in camelCase unlike the snake_case session keys above.
   */
  public static final String SESSION_BANNER_PRODUCT_ID                    = "productId";
  public static final String SESSION_BANNER_TYPE                          = "bannerType";
  public static final String SESSION_BANNER_CAMPAIGN_ID                   = "campaignId";
  public static final String SESSION_BANNER_CONTENT_ID                    = "contentId";
  
  /**
   * Values for STORE_BUTTON_SOURCE. The constructor starts the key at STORE_BUTTON_SOURCE_UNKNOWN,
   * and logging any value other than STORE_BUTTON_SOURCE_MESSAGE through LogStateForKeyAsString
   * clears STORE_LINKED_FROM_MESSAGE_ID.
   */
  public static final String STORE_BUTTON_SOURCE_FIRST_RUN                       = "first_run";
  public static final String STORE_BUTTON_SOURCE_BANNER                          = "banner";
  public static final String STORE_BUTTON_SOURCE_LIBRARY                         = "library";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_NOTIFICATIONS_WISHLIST  = "library_notifications_wishlist";
  public static final String STORE_BUTTON_SOURCE_BURGER_MENU                     = "burgerMenu";
  public static final String STORE_BUTTON_SOURCE_BUGER_MENU_PREVIEW              = "burger_menu_preview";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_EMPTY                   = "library_empty";
  public static final String STORE_BUTTON_SOURCE_STORE_DOWNLOAD_PRODUCT          = "storeDownloadProduct";
  public static final String STORE_BUTTON_SOURCE_DRM_PROMPT                      = "drm_prompt";
  public static final String STORE_BUTTON_SOURCE_MISSING_PRODUCT                 = "missing_product";
  public static final String STORE_BUTTON_SOURCE_MESSAGE                         = "message";
  public static final String STORE_BUTTON_SOURCE_BOOK_SET_CONTENTS               = "library_book_set_contents";
  public static final String STORE_BUTTON_SOURCE_FULLSCREEN_AD                   = "fullscreen_ad";
  public static final String STORE_BUTTON_SOURCE_MAIN_TOOLBAR                    = "mainToolbar";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_SPLIT_SCREEN            = "librarySplitScreen";
  public static final String STORE_BUTTON_SOURCE_RESOURCE_GUIDE_PREFERENCES      = "resourceGuidePreferences";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_SEARCH                  = "library_search";
  public static final String STORE_BUTTON_SOURCE_NO_BIBLES                       = "no_bibles";
  public static final String STORE_BUTTON_SOURCE_LOAD_STORE_PAGE_NOTIFICATION    = "loadStorePageNotification";
  public static final String STORE_BUTTON_SOURCE_RESOURCE_GUIDE                  = "resourceGuide";
  public static final String STORE_BUTTON_SOURCE_BANNER_ACTION                   = "bannerAction";
  public static final String STORE_BUTTON_SOURCE_BANNER_FEATURED_PRICE           = "bannerFeaturedPrice";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_POPOVER                 = "libraryPopover";
  public static final String STORE_BUTTON_SOURCE_CONTENT_ERROR                   = "text_view_content_error";
  public static final String STORE_BUTTON_SOURCE_STARTUP_URL                     = "startup_url";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_CATEGORY                = "libraryCategory";
  public static final String STORE_BUTTON_SOURCE_LIBRARY_RECOMMENDED             = "libraryRecommended";
  public static final String STORE_BUTTON_SOURCE_PLAN_TRANSLATIONS_LIST          = "reading_plan_translations_list";
  public static final String STORE_BUTTON_SOURCE_UNKNOWN                         = "unknown";

  /**
   * Values for SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, ordered from shallowest to deepest; the
   * constructor turns this order into the ranking list that _shouldLogKeyState enforces.
   */
  public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE     = "none";
  public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST     = "list";
  public static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL   = "detail";

  /**
   * Values for SESSION_SUBSCRIPTION_BUY_SOURCE; this key has no ranking list, so the last value
   * logged wins.
   */
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_EXPIRATION_WARNING  = "expiration_warning";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_RESOURCE_GUIDE      = "resource_guide";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_STORE_HOME           = "store_home";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_BURGER              = "burger_menu";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_WEB_STORE            = "web_store";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_URL                 = "url";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_LIBRARY              = "library";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_FIRST_RUN           = "first_run";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_ACCOUNT_DETAILS     = "account_details";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_UPGRADE_DIALOG      = "upgrade_downgrade_dialog";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_RECOMMENDED         = "recommended";
  public static final String SESSION_SUBSCRIPTION_BUY_SOURCE_PRODUCT_DETAIL      = "store_product_detail";

  /**
   * Values for SESSION_LAST_HANDLED_DEEPLINK_TYPE; unranked, so each new value overwrites the
   * previous one.
   */
  public static final String SESSION_LAST_HANDLED_DEEPLINK_NONE                  = "none";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_SEARCH                = "search";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_PRODUCT_LOCATION      = "product_location";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_BIBLE_VERSE           = "bible_verse";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_STORE                 = "store";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_SETTINGS              = "settings";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_LOOKUP                = "lookup";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_LOGIN                 = "login";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_MY_STUFF              = "my_stuff";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_READING_PLANS         = "reading_plans";
  public static final String SESSION_LAST_HANDLED_DEEPLINK_START_PLAN            = "start_plan";

  /**
   * Values for SESSION_VOTD_SOURCE, also unranked.
   */
  public static final String SESSION_VOTD_SOURCE_MENU                            = "menu";
  public static final String SESSION_VOTD_SOURCE_URL                             = "url";
  
  /**
   * OtString forms of the three ranked values; the ranking list holds these objects, and
   * indexOfItem looks up OtString values in it.
   */
  public static OtString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE        = new OtString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE);
  public static OtString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST        = new OtString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST);
  public static OtString _SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL      = new OtString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL);

  /**
   * Guards mStatus, mKeyStateRankings and the two timer fields. Java monitors are reentrant, so a
   * method holding it may call the other locked methods, as LogStateForKeyAsString does through
   * _shouldLogKeyState and RemoveStateForKey.
   */
  private Object mLock                      = new Object();
  /**
   * Static lock used only by Instance, separate from the per-instance mLock.
   */
  static Object mInstanceLock               = new Object();
  /**
   * Text stored for true and false by LogStateForKeyAsBool.
   */
  private static final String _YES                         = "yes";
  private static final String _NO                          = "no";
  /**
   * Base reading set by ResetSessionTimer and subtracted from the current reading to get
   * SESSION_LENGTH.
   */
  private long mSessionBegan;
  /**
   * Running total from AddToSessionSleepTime since the last reset, also subtracted when
   * SESSION_LENGTH is computed.
   */
  private long mSessionSleepTime;
  /**
   * Maps a key name to an ordered list of allowed values; the constructor gives a list only to
   * SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED.
   */
  private ValueHashTable mKeyStateRankings;
  /**
   * The session table itself, mapping key name to OtString value.
   */
  private ValueHashTable mStatus;
  /**
   * Shared instance handed out by Instance.
   */
  static otSessionStatus mInstance;

  /**
   * Decides whether a new value may replace the current one. Unranked keys pass, and so do ranked
   * keys with no value yet; otherwise the new value must sit strictly later in the ranking list.
   * Example: with the current value "list" at index 1, "detail" (index 2) is accepted, while
   * "none" (0) and "list" again (1) are refused.
   */
  public boolean _shouldLogKeyState(String key, String asString) {
    synchronized(mLock) {
      // Keys without a ranking list are never filtered.
      if (!mKeyStateRankings.containsKey(new OtString(key))) return true;

      ObjectList keyStates     = ComparableObject.asType(mKeyStateRankings.getByName(key), ObjectList.class);
      OtString stateValue      = ComparableObject.asType(mStatus.getByName(key), OtString.class);
      // With no current value there is nothing to outrank, so the first value of a ranked key is
      // always accepted.
      if (stateValue != null) {
        int highestLocation      = keyStates.indexOfItem(stateValue);
        int newLocation          = keyStates.indexOfItem(new OtString(asString));
        // Equal positions give false, so logging the current value again changes nothing.
        return newLocation > highestLocation;
      }
      return true;
    }
  }

  /**
   * Overload for callers that already hold an OtString; it passes the OtString's text to the
   * String version.
   */
  public boolean _shouldLogKeyState(String key, OtString asString) {
    return _shouldLogKeyState(key, asString.value);
  }

  /**
   * Lazily creates the shared instance on the first call; the lock makes concurrent first calls
   * receive one object. The constructor stays public, so an instance built directly has its own
   * table, separate from this one.
   */
  public static otSessionStatus Instance() {
    synchronized(mInstanceLock) {
      if (mInstance == null) {
        mInstance = new otSessionStatus();
      }
      return mInstance;
    }
  }

  /**
   * The ranking list is in place before the defaults are logged, so every later write of the
   * message-center key is checked against it; the NONE default itself passes because the key has
   * no value yet.
   */
  public otSessionStatus() {
    mKeyStateRankings           = new ValueHashTable();
    mStatus                     = new ValueHashTable();

    // only the highest value may be logged
    ElementList keyState           = new ElementList();
    // List order sets the rank: index 0 is the lowest.
    keyState.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE);
    keyState.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_LIST);
    keyState.add(_SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_DETAIL);
    mKeyStateRankings.putString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, keyState.copy());

    // just always keep these initialized
    LogStateForKeyAsString(STORE_BUTTON_SOURCE, STORE_BUTTON_SOURCE_UNKNOWN);
    // Seeds the ranked key at its lowest rank, so a later LIST or DETAIL is accepted.
    LogStateForKeyAsString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED_NONE);
    LogStateForKeyAsBool(SESSION_FIRST_RUN, false);
    LogStateForKeyAsBool(SESSION_RESOURCE_GUIDE_OPENED, false);
    LogStateForKeyAsBool(SESSION_VERSE_CHOOSER_OPENED, false);
    // Counters start at zero; LogStateForKeyAsInt64 stores the value it is given rather than
    // adding to the stored one, so callers pass the new total.
    LogStateForKeyAsInt64(SESSION_PURCHASES_THIS_SESSION, 0);
    LogStateForKeyAsInt64(SESSION_STORE_PRODUCT_PAGE_VIEW_COUNT, 0);
    LogStateForKeyAsInt64(SESSION_STORE_VIEW_DURATION, 0);
    otDevice.getInstance().onResume();
    LogStateForKeyAsString(SESSION_DEVICE_MODEL, Build.MODEL);
    otDevice.getInstance().onPause();
    LogStateForKeyAsString(SESSION_OS_VERSION, Build.VERSION.RELEASE);
    LogStateForKeyAsBool(SESSION_STORE_DID_VIEW_PREVIEW, false);
    // App version comes from a fresh BuildInfo each time an instance is built.
    LogStateForKeyAsString(SESSION_APP_VERSION, new BuildInfo().version.value);

    // Starts the session length count from the current reading, with no sleep time.
    ResetSessionTimer();
    // After this, HandleNotification sets SESSION_MAIN_BADGE_ENABLED each time
    // "MessagingPreferenceChanged" arrives; until the first such notification the key is absent.
    otNotificationCenter.Instance().Register(this, "MessagingPreferenceChanged");
  }

  /**
   * Grows the amount later subtracted for SESSION_LENGTH; the int is widened into the long total
   * and must use the same unit as the readings behind SESSION_LENGTH.
   */
  public void AddToSessionSleepTime(int sleepDuration) {
    synchronized(mLock) {
      mSessionSleepTime += sleepDuration;
    }
  }

  /**
   * Returns the stored text, or null when the key is absent or its value is not an OtString.
   */
  public String GetStateForKey(String key) {
    synchronized(mLock) {
      OtString aString = ComparableObject.asType(mStatus.getByName(key), OtString.class);
      return (aString != null) ? aString.value : null;
    }
  }

  /**
   * Refreshes SESSION_LENGTH and USER_LOGGED_IN first so the snapshot is current, then puts each
   * entry into a new table; later puts and removals on mStatus do not show in the returned table.
   */
  public ValueHashTable GetStatusDictionary() {
    synchronized(mLock) {
      ValueHashTable scopy = new ValueHashTable();

      // Update mutable status items
      UpdateMutableStatusItems();

      // The key set is read under mLock, so no other writer here can add or remove keys while the
      // loop runs.
      ObjectList keys = mStatus.keySet();
      for (int i = 0; i < keys.items.size(); i++) {
        ComparableObject key = keys.getItem(i);
        // Null keys and null values are skipped rather than copied.
        if (key != null) {
          ComparableObject copy = mStatus.get(key);
          if (copy != null){
            scopy.put(key, copy);
          }
        }
      }

      return scopy;
    }
  }

  /**
   * Calls the base handler first, then reacts only to the messaging-preference name, matched by
   * reference or by content.
   */
  @Override
  public void HandleNotification(ComparableObject sender, String name, ComparableObject userInfo) {
    super.HandleNotification(sender, name, userInfo);
    if (name == "MessagingPreferenceChanged" ||
        StringUtils.equals(name, "MessagingPreferenceChanged")) {
      // Unranked, so the latest badging setting always replaces the earlier one.
      LogStateForKeyAsBool(SESSION_MAIN_BADGE_ENABLED, VerseImageManager.getInstance().isBadgingEnabled());
    }
  }

  /**
   * Stores "yes" or "no"; the ranking check and the write happen in one lock hold, so no other
   * write can come between them.
   */
  public void LogStateForKeyAsBool(String key, boolean boolValue) {
    OtString asString = OtString.format("%s", boolValue ? _YES : _NO);
    synchronized(mLock) {
      if (_shouldLogKeyState(key, asString)) {
        mStatus.putString(key, asString);
      }
    }
  }

  /**
   * The number is stored as formatted text, so ranking lookups and report readers see that string,
   * not a numeric value.
   */
  public void LogStateForKeyAsDouble(String key, double doubleValue) {
    OtString asString = OtString.format("%f", doubleValue);
    synchronized(mLock) {
      if (_shouldLogKeyState(key, asString)) {
        mStatus.putString(key, asString);
      }
    }
  }

  /**
   * Stores the number as formatted text; used for the counters and for SESSION_LENGTH.
   */
  public void LogStateForKeyAsInt64(String key, long integerValue) {
    OtString asString = OtString.format("%d", integerValue);
    synchronized(mLock) {
      if (_shouldLogKeyState(key, asString)) {
        mStatus.putString(key, asString);
      }
    }
  }

  /**
   * The only writer that takes a plain String value; it also keeps STORE_LINKED_FROM_MESSAGE_ID
   * consistent with STORE_BUTTON_SOURCE.
   */
  public void LogStateForKeyAsString(String key, String asString) {
    synchronized(mLock) {
      if (_shouldLogKeyState(key, asString)) {
        // Reached only when the ranking check accepts the value.
        mStatus.put(new OtString(key), new OtString(asString));

        // because we log this in so many different places, let's attempt to
        // manage it here in a single function
        if (key == STORE_BUTTON_SOURCE || StringUtils.equals(key, STORE_BUTTON_SOURCE)) {
          // we don't operate in low level ObjC where it's ok to pass this around willy nilly
          if (asString == null || (!asString.equals(STORE_BUTTON_SOURCE_MESSAGE) && !StringUtils.equals(asString, STORE_BUTTON_SOURCE_MESSAGE)) ) {
            // A null source, or any source other than "message", drops the linked message id, so
            // the id survives only while the store was opened from a message. Example: logging
            // "banner" after "message" removes it, while logging "message" again keeps it.
            RemoveStateForKey(STORE_LINKED_FROM_MESSAGE_ID);
          }
        }
      }
    }
  }

  /**
   * Drops the key so later snapshots leave it out; a ranked key loses its current rank and accepts
   * any value next.
   */
  public void RemoveStateForKey(String key) {
    synchronized(mLock) {
      mStatus.removeKey(new OtString(key));
    }
  }

  /**
   * Sets the SESSION_LENGTH base to the current otDevice reading narrowed to int and clears the
   * accumulated sleep. Example: with a base of 1000, a later reading of 1600 and 200 of sleep give
   * a length of 400.
   */
  public void ResetSessionTimer() {
    synchronized(mLock) {
      mSessionBegan = (int) otDevice.getInstance().getTotalStorage();
      mSessionSleepTime = 0;
    }
  }

  /**
   * Recomputes the two values that change over time. GetStatusDictionary calls it, and it may also
   * be called on its own. Holding mLock keeps the base and sleep fields steady while
   * SESSION_LENGTH is computed from them.
   */
  public void UpdateMutableStatusItems() {
    synchronized(mLock) {
      // elapsed time since the session began, minus time spent asleep
      LogStateForKeyAsInt64(SESSION_LENGTH, otDevice.getInstance().getTotalStorage() - mSessionBegan - mSessionSleepTime);
      // Login state is read from MelvoVioAccountManager on each refresh rather than being updated
      // by notifications.
      LogStateForKeyAsBool(USER_LOGGED_IN, MelvoVioAccountManager.getInstance().isAuthenticated());
    }
  }
}
