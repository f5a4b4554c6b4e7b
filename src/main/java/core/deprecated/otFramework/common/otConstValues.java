/*
 * Gathers the reader's shared numeric and character constants: error and status codes, tag numbers
 * for fields of settings, color, font, search and location records, record and header sizes,
 * bit-flag categories, action, command and image ids, and Hebrew Unicode code points. There are no
 * methods, so there is no shared state and no call order. Every field is a static final int or
 * char set by a constant expression. Java copies such values into each class that uses them at
 * compile time, so a changed value reaches those classes only when they are recompiled.
 */
package core.deprecated.otFramework.common;

/**
 * Every member is a static field, so nothing is gained by creating an instance. With no
 * constructor written, Java still supplies a public no-argument one. Numbers repeat across groups:
 * 202 is both a database error code and a deprecated book location tag. A value therefore has
 * meaning only together with the group it is read in.
 */
public class otConstValues
{
// Bible Reader Global Constants
// DO NOT ADD CODE, JUST CONSTANTS


public static final int ERROR_DB_null = 216;
public static final int DB_ERROR_CREATING_SEARCH_RESULTS = 202;
public static final int DB_CANNOT_OPEN_FILE = 203;
public static final int DB_ERROR_otTextStream_WRONG_MODE = 204;

public static final int DB_INCOMPATIBLE_VERSION = 200;
public static final int DB_INCOMPATIBLE_DICTIONARY_INFO = 201;

/**
 * The six numbered codes are consecutive, 206 to 211, so the code for suffix n is 205 + n. For
 * example, _4 is 205 + 4 = 209.
 */
public static final int DB_INCOMPATIBLE_DB_INFO_1 = 206;
public static final int DB_INCOMPATIBLE_DB_INFO_2 = 207;
public static final int DB_INCOMPATIBLE_DB_INFO_3 = 208;
public static final int DB_INCOMPATIBLE_DB_INFO_4 = 209;
public static final int DB_INCOMPATIBLE_DB_INFO_5 = 210;
public static final int DB_INCOMPATIBLE_DB_INFO_6 = 211;
/**
 * This code, 213, sits inside the run 212 to 215 that is declared below. Together they fill the
 * numbers between the numbered codes above and ERROR_DB_null at 216.
 */
public static final int DB_INCOMPATIBLE_BR30_VERSION = 213;

public static final int DB_INCOMPATIBLE_BR40_VERSION = 212;
public static final int DB_INCOMPATIBLE_BR40_FEATURE_NEED_TO_UPGRADE_READER = 214;
public static final int DB_INCOMPATIBLE_BR40_FEATURE_NEED_TO_UPGRADE_RESOURCE = 215;

/**
 * The data source pair starts a separate run at 220 and 221, leaving 217 to 219 unassigned.
 */
public static final int DB_INCOMPATIBLE_DB_DATA_SOURCE_1 = 220;
public static final int DB_INCOMPATIBLE_DB_DATA_SOURCE_2 = 221;


/**
 * The four header tags are consecutive, 2400 to 2403, so the next free number in this run is 2404.
 */
public static final int FAST_VERSE_INDEX_HEADER_END_TAG = 2400;
public static final int FAST_VERSE_INDEX_HEADER_VERSION_TAG = 2401;
public static final int FAST_VERSE_INDEX_HEADER_FIRST_HASH_OFFSET = 2402;
public static final int FAST_VERSE_INDEX_HEADER_SPARE = 2403;


/**
 * Each record group has its own end marker. These are 32967 here, 33067 for the deprecated
 * location, 33167 for color, 33267 for color values, 33367 for font, 33467 for search parameters
 * and 33868 for the password manager. All lie far above the largest ordinary tag in these groups,
 * 1375, so a marker cannot equal a field tag.
 */
public static final int OT_DATA_otDisplaySettings_EndSection = 32967;
/**
 * The low display settings tags start at 101 and are not declared in numeric order. Numbers 117,
 * 134, 147 to 151, 157, 163, 164 and 173 carry no display settings tag. Numbers 121 to 123 belong
 * to the last-location and library tags further down, so look a number up by value before reusing
 * it.
 */
public static final int OT_DATA_otDisplaySettings_mLastDocumentFileName = 101;
public static final int OT_DATA_otDisplaySettings_mLastDocumentProductId = 102;
public static final int OT_DATA_otDisplaySettings_mTrackBallUpDnOption = 103;
public static final int OT_DATA_otDisplaySettings_mTrackBallLeRtOption = 104;
public static final int OT_DATA_otDisplaySettings_mHyperlinkTrackOnOff = 105;
public static final int OT_DATA_otDisplaySettings_mBlackberryNetworkOption = 106;
public static final int OT_DATA_otDisplaySettings_mIPhoneLastLibraryTab = 107;
public static final int OT_DATA_otDisplaySettings_mIPhoneLastLibraryCategory = 108;
public static final int OT_DATA_otDisplaySettings_mLastLocation = 109;
public static final int OT_DATA_otDisplaySettings_mFont = 110;
public static final int OT_DATA_otDisplaySettings_mColors = 111;
public static final int OT_DATA_otDisplaySettings_mShortcuts = 112;
public static final int OT_DATA_otDisplaySettings_searchParameters = 113;
public static final int OT_DATA_otDisplaySettings_mMelvoVioAccountUserName = 114;
public static final int OT_DATA_otDisplaySettings_mMelvoVioAccountPassword = 115;
public static final int OT_DATA_otDisplaySettings_mBaseURLForMelvoVioStore = 116;
public static final int OT_DATA_otDisplaySettings_mGreekFont = 118;
public static final int OT_DATA_otDisplaySettings_mOneTimePopupDisplayedForProductIds = 119;
public static final int OT_DATA_otDisplaySettings_mLastOpenedBibleProductId = 120;
/**
 * At 155, this tag sits between 154 and 156, which are declared far below. The low run cannot be
 * read off its declaration order.
 */
public static final int OT_DATA_otDisplaySettings_mLastReaderVersion = 155;
public static final int OT_DATA_otDisplaySettings_mStoreDebugStr = 125;
public static final int OT_DATA_otDisplaySettings_mDisplayedInitialMessageAboutDownloadingBooks = 124;
public static final int OT_DATA_otDisplaySettings_mOpenBibleHyperlinkInWindow = 126;
public static final int OT_DATA_otDisplaySettings_mOpenNotesHyperlinkInWindow = 127;
public static final int OT_DATA_otDisplaySettings_mLimitPopupToJustApplicableText = 128;
public static final int OT_DATA_otDisplaySettings_mOpenSearchResultHyperlinkInWindow = 129;
public static final int OT_DATA_otDisplaySettings_mShowStrongsNumbers = 130;
public static final int OT_DATA_otDisplaySettings_mOpenStrongsHyperlinkInWindow = 131;
public static final int OT_DATA_otDisplaySettings_mPopupAnimationType = 132;
public static final int OT_DATA_otDisplaySettings_mStoreDemoStr = 133;
/**
 * The second-window document pair takes 135 and 136, one past the popup animation tag at 132, with
 * 134 left unused.
 */
public static final int OT_DATA_otDisplaySettings_mLastDocumentProductId_Win2 = 135;
public static final int OT_DATA_otDisplaySettings_mLastDocumentFileName_Win2 = 136;
public static final int OT_DATA_otDisplaySettings_mSplitScreenSliderYPosition = 137;
public static final int OT_DATA_otDisplaySettings_mSplitScreenSavedSliderYPosition = 138;
public static final int OT_DATA_otDisplaySettings_LinkParallelWindow = 139;
public static final int OT_DATA_otDisplaySettings_mSplitWindowButtonPosition = 140;
public static final int OT_DATA_otDisplaySettings_mOneTapSplitWindows = 141;
public static final int OT_DATA_otDisplaySettings_mSplitScreenSliderXPosition = 143;
public static final int OT_DATA_otDisplaySettings_mSplitScreenSavedSliderXPosition = 144;
public static final int OT_DATA_otDisplaySettings_mDisplayAtomURLSettings = 142;
public static final int OT_DATA_otDisplaySettings_mDoPageScrolling = 145;
public static final int OT_DATA_otDisplaySettings_mIPhoneLastAnnotationTab = 146;
/**
 * Per-window variants of a setting each have their own unrelated number rather than an offset from
 * the base. For example, mFont is 110, mFont_Win2 159, mFont_Popup 160, mFont_StudyGuide 1205,
 * mFont_FloatingWindow 1271 and mFont_QuickDetails 1302. Look up every variant individually.
 */
public static final int OT_DATA_otDisplaySettings_mFont_Win2 = 159;
public static final int OT_DATA_otDisplaySettings_mFont_Popup = 160;
public static final int OT_DATA_otDisplaySettings_mGreekFont_Win2 = 161;
public static final int OT_DATA_otDisplaySettings_mGreekFont_Popup = 162;
public static final int OT_DATA_otDisplaySettings_mOpenGlossHyperlinkInWindow = 158;
public static final int OT_DATA_otDisplaySettings_mPopupReflectIntensity = 154;
public static final int OT_DATA_otDisplaySettings_mLockToolbars = 152;
public static final int OT_DATA_otDisplaySettings_mShowIPhoneToolbarLockButton = 153;
public static final int OT_DATA_otDisplaySettings_mUseScreenTapForHorizontalScrolling = 156;
public static final int OT_DATA_otDisplaySettings_mStartNewLineAtVerse = 172;
public static final int OT_DATA_otDisplaySettings_mShowWidgets = 171;
public static final int OT_DATA_otDisplaySettings_mBackupServiceUsername = 166;
public static final int OT_DATA_otDisplaySettings_mBackupServicePassword = 167;
public static final int OT_DATA_otDisplaySettings_mSyncStateToken = 165;
public static final int OT_DATA_otDisplaySettings_mDefaultNoteCreated = 169;
public static final int OT_DATA_otDisplaySettings_mInitialIPhoneTitle = 174;
public static final int OT_DATA_otDisplaySettings_mLogLevel = 170;
public static final int OT_DATA_otDisplaySettings_mUniversityURL = 168;
public static final int OT_DATA_otDisplaySettings_mUseAnimationDuringVerseChooser = 175;
/**
 * The Hebrew font has a base, a second-window and a popup tag at 177 to 179. Its study guide and
 * floating window variants are 1208 and 1274, while quick details splits into two tags, 1304 and
 * 1305.
 */
public static final int OT_DATA_otDisplaySettings_mHebrewFont = 177;
public static final int OT_DATA_otDisplaySettings_mHebrewFont_Win2 = 178;
public static final int OT_DATA_otDisplaySettings_mHebrewFont_Popup = 179;
public static final int OT_DATA_otDisplaySettings_mIPhoneBottomToolbarArrows = 181;
public static final int OT_DATA_otDisplaySettings_mIPhoneTopToolbarArrows = 180;
public static final int OT_DATA_otDisplaySettings_mUseVerseChooserTextColors = 176;
/**
 * The three sync state tags and the second pair of backup account tags are consecutive, 184 to
 * 189. They are separate numbers from the first backup pair at 166 and 167.
 */
public static final int OT_DATA_otDisplaySettings_mOtNoteSyncState = 184;
public static final int OT_DATA_otDisplaySettings_mOtBookmarkSyncState = 185;
public static final int OT_DATA_otDisplaySettings_mOtHighlightSyncState = 186;
public static final int OT_DATA_otDisplaySettings_mOtSyncSource = 187;
public static final int OT_DATA_otDisplaySettings_mOtBackupServiceUsername = 188;
public static final int OT_DATA_otDisplaySettings_mOtBackupServicePassword = 189;
public static final int OT_DATA_otDisplaySettings_LastBookshelfCategory = 182;
public static final int OT_DATA_otDisplaySettings_AutohideSlider = 183;
public static final int OT_DATA_otDisplaySettings_LeftSideDrawerContentType = 190;
public static final int OT_DATA_otDisplaySettings_mAndroidFullScreen = 191;
/**
 * This tag, MaximizeText, OrientationLockedTo, DisableFullscreenAds, LibraryDisplayType,
 * FirstTimePopup and the three popup-shown flags are declared among the low tags. They carry
 * numbers from the 1200 and 1300 range, while the low run itself ends at 198.
 */
public static final int OT_DATA_otDisplaySettings_mAndroidPageSwipe = 1241;
public static final int OT_DATA_otDisplaySettings_NoMultiColumn = 192;
public static final int OT_DATA_otDisplaySettings_MaximizeText = 1242;
public static final int OT_DATA_otDisplaySettings_UpgradeShownForESV = 193;
public static final int OT_DATA_otDisplaySettings_UpgradeShownForTNIV = 194;
public static final int OT_DATA_otDisplaySettings_UpgradeShownForNIV = 195;
public static final int OT_DATA_otDisplaySettings_UpgradeShownForSchlacter2000 = 196;
public static final int OT_DATA_otDisplaySettings_BibleBrowseMethod = 197;
public static final int OT_DATA_otDisplaySettings_ShowVerseGridBookType = 198;
public static final int OT_DATA_otDisplaySettings_OrientationLockedTo = 1243;
public static final int OT_DATA_otDisplaySettings_DisableFullscreenAds = 1369;
public static final int OT_DATA_otDisplaySettings_LibraryDisplayType = 1357;
public static final int OT_DATA_otDisplaySettings_FirstTimePopup = 1267;
public static final int OT_DATA_otDisplaySettings_InitialSettingsConfigShown = 1245;
public static final int OT_DATA_otDisplaySettings_VideoTutorialPopupShown = 1246;
public static final int OT_DATA_otDisplaySettings_SearchTutorialPopupShown = 1247;
/**
 * This is the only field tag of the password manager group. It sits one above
 * OT_DATA_otDisplaySettings_mPasswordManager (1100) and is closed by its own marker, 33868.
 */
public static final int OT_DATA_otPasswordManager_DomainUsernamePassword = 1101;
public static final int OT_DATA_otPasswordManager_EndSection = 33868;
/**
 * The daily reading colors take 461 to 463, continuing the color value run that ends at 460
 * further down, although they are declared ahead of it.
 */
public static final int OT_DATA_otColorValues_dailyReadingButtonForeground = 462;
public static final int OT_DATA_otColorValues_dailyReadingButtonBackground = 461;
public static final int OT_DATA_otColorValues_dailyReadingBtnPressedBackground = 463;
/**
 * The two color encodings take 301 and 302. These numbers are also used by search syntax errors
 * and by the header extras below, so only the group being read tells them apart.
 */
public static final int OT_DATA_otColor_RGB = 301;
public static final int OT_DATA_otColor_RGBA = 302;
public static final int OT_DATA_otColor_EndSection = 33167;
public static final int OT_DATA_otSearchParam_EndSection = 33467;
/**
 * The search parameter tags cover 601 to 609 once each, declared out of order. A new field in this
 * group takes 610.
 */
public static final int OT_DATA_otSearchParam_mCaseSensitive = 603;
public static final int OT_DATA_otSearchParam_mFindMethod = 602;
public static final int OT_DATA_otSearchParam_mRange_APO = 606;
public static final int OT_DATA_otSearchParam_mRange_NT = 605;
public static final int OT_DATA_otSearchParam_mRange_OT = 604;
public static final int OT_DATA_otSearchParam_mSearchDatabaseType = 608;
public static final int OT_DATA_otSearchParam_mSearchText = 607;
public static final int OT_DATA_otSearchParam_mShowContext = 601;
public static final int OT_DATA_otSearchParam_mSortBy = 609;
public static final int OT_DATA_otFont_EndSection = 33367;
/**
 * The font tags cover 501 to 511 once each, eleven in all. They overlap the backup server error
 * codes 501 to 507, which belong to a different group.
 */
public static final int OT_DATA_otFont_mBold = 503;
public static final int OT_DATA_otFont_mFace = 501;
public static final int OT_DATA_otFont_mItalic = 504;
public static final int OT_DATA_otFont_mShadowBlur = 510;
public static final int OT_DATA_otFont_mShadowColor = 511;
public static final int OT_DATA_otFont_mShadowOffsetX = 508;
public static final int OT_DATA_otFont_mShadowOffsetY = 509;
public static final int OT_DATA_otFont_mSize = 502;
public static final int OT_DATA_otFont_mSmallCaps = 507;
public static final int OT_DATA_otFont_mStrike = 505;
public static final int OT_DATA_otFont_mUnderline = 506;
public static final int OT_DATA_ot_DeprecatedBookLocation_EndSection = 33067;
/**
 * The deprecated location tags take 201 to 206, the same numbers as several database error codes.
 * The group being read decides which meaning applies.
 */
public static final int OT_DATA_ot_DeprecatedBookLocation_RecordOffset = 202;
public static final int OT_DATA_ot_DeprecatedBookLocation_RecordOffset_DWORD = 205;
public static final int OT_DATA_ot_DeprecatedBookLocation_BookChapterVerse = 201;
public static final int OT_DATA_ot_DeprecatedBookLocation_WordIndexInVerse = 204;
public static final int OT_DATA_ot_DeprecatedBookLocation_DEPRECATED_DocId = 203;
public static final int OT_DATA_ot_DeprecatedBookLocation_Timestamp = 206;
/**
 * The record limit of 64000 stays below 65536, so any record count or index within it fits in an
 * unsigned 16-bit value.
 */
public static final int MAX_NUMBER_RECORDS = 64000;
/**
 * Each size pair states one limit in two units. Since a Java short is two bytes, 30000 shorts
 * equal 30000 × 2 = 60000 bytes. Changing one member of a pair without the other breaks that
 * match, and both pairs hold the same numbers.
 */
public static final int TEXT_RECORD_SIZE_SHORT = 30000;
public static final int TEXT_RECORD_SIZE_BYTE = 60000;
public static final int RECORD_SIZE_SHORT = 30000;
public static final int RECORD_SIZE_BYTE = 60000;
public static final int RECORD_SIZE_LastLocation = 100;
/**
 * The four-byte bounds are 28672 and 32768, which are 0x7000 and 0x8000 and lie 4096 apart. The
 * two-byte bounds are 3000 and 58990.
 */
public static final int FOUR_BYTE_STARTING_TEXT_WORD_ID = 28672;
public static final int TWO_BYTE_STARTING_TEXT_WORD_ID = 3000;
public static final int TWO_BYTE_END_TEXT_WORD_ID = 58990;
public static final int FOUR_BYTE_END_TEXT_WORD_ID = 32768;
public static final int SIZE_TextRecordHeader_SHORT = 6;
public static final int OT_DATA_HeaderVersionNumber = 1;
/**
 * These are length limits for stored strings: 128 for the account string, 300 for the store URL
 * and 128 for the last library category.
 */
public static final int SETTING_OLIVE_TREE_ACCOUNT_STRING_SIZE = 128;
public static final int SETTING_OLIVE_TREE_STORE_URL_SIZE = 300;
public static final int SETTING_IPHONE_LAST_LIBRARY_CATEGORY_SIZE = 128;
/**
 * The last-location and the two library tags take 121 to 123, numbers that no display settings tag
 * uses. The recent documents tag, 1201, sits just below UseImageBackground at 1202.
 */
public static final int OT_DATA_LastLocations = 121;
public static final int OT_DATA_LibraryFavorites = 122;
public static final int OT_DATA_LibraryTabOrder = 123;
public static final int OT_DATA_LibraryRecentDocuments = 1201;
/**
 * Success is 0 and the generic failure is 1. The web and download codes below begin at 10, so no
 * error code here uses 2 to 9.
 */
public static final int ERROR_NONE = 0;
public static final int ERROR_UNKNOWN = 1;
/**
 * The message kinds reuse 0 to 2. They classify a message and are a separate set from the ERROR_
 * codes that share the values 0 and 1.
 */
public static final int ERROR_MSG_TYPE = 0;
public static final int WARNING_MSG_TYPE = 1;
public static final int INFO_MSG_TYPE = 2;
public static final int MSG_INC_SIZE = 1000;
public static final int LINE_INFO_INC_AMOUNT = 50;
public static final int RecordOffsetTableEntry_Size = 8;
/**
 * The dictionary header sizes are plain byte-style counts with no derived relation stated among
 * them. The header itself is 404, its spare area 200 and its info block 16.
 */
public static final int DictionaryHeaderVersion = 1;
public static final int DictionaryHeader_SizeJumpTableArray = 8;
public static final int DictionaryHeader_UnusedSpare = 16;
public static final int DictionaryHeader_SIZE = 404;
public static final int DictionaryHeader_Spare_Size = 200;
public static final int DictionaryHeaderInfo_SIZE = 16;
/**
 * Verse, dictionary and table-of-contents data are numbered 0 to 2, so zero is a valid type here,
 * not an unset marker.
 */
public static final int DATA_TYPE_VERSE = 0;
public static final int DATA_TYPE_DICTIONARY = 1;
public static final int DATA_TYPE_TOC = 2;
/**
 * The abbreviated title limit, 35, is half the full title limit of 70 declared further down.
 */
public static final int SIZE_otDocHeader12_AbbrevTitle = 35;
public static final int otDocHeader12_Version_Header_12 = 24;
/**
 * Color value tags run 401 to 423 and 442 to 460, and no color tag uses 424 to 441. Adding the
 * three daily reading tags (461 to 463) and notesLinkColor (1375) gives 46 color tags, four fewer
 * than MAX_NUMBER_COLOR_VALUES.
 */
public static final int OT_DATA_otColorValues_mainForeColor = 401;
public static final int OT_DATA_otColorValues_mainBackColor = 402;
public static final int OT_DATA_otColorValues_verseNumberColor = 403;
public static final int OT_DATA_otColorValues_footnoteRenderColor = 404;
public static final int OT_DATA_otColorValues_searchResultMatchBackground = 405;
/**
 * Foreground and background pairs do not share one order. Main, floating, notes, resource guide
 * and quick details give the foreground the lower number, while popup (406, 407) and the second
 * window (410, 411) give it to the background.
 */
public static final int OT_DATA_otColorValues_popupBackColor = 406;
public static final int OT_DATA_otColorValues_popupForeColor = 407;
public static final int OT_DATA_otColorValues_strongsColor = 408;
public static final int OT_DATA_otColorValues_wordsOfJesus = 409;
public static final int OT_DATA_otColorValues_win2BackColor = 410;
public static final int OT_DATA_otColorValues_win2ForeColor = 411;
public static final int OT_DATA_otColorValues_win2WordsOfJesus = 412;
public static final int OT_DATA_otColorValues_win2StrongsColor = 413;
public static final int OT_DATA_otColorValues_win2VerseNumberColor = 414;
public static final int OT_DATA_otColorValues_win2FootnoteRenderColor = 415;
public static final int OT_DATA_otColorValues_popupWordsOfJesus = 416;
public static final int OT_DATA_otColorValues_popupStrongsColor = 417;
public static final int OT_DATA_otColorValues_popupVerseNumberColor = 418;
public static final int OT_DATA_otColorValues_popupFootnoteRenderColor = 419;
public static final int OT_DATA_otColorValues_focusVisual = 420;
public static final int OT_DATA_otColorValues_hyperlinkUnderline = 421;
public static final int OT_DATA_otColorValues_win2HyperlinkUnderline = 422;
public static final int OT_DATA_otColorValues_popupHyperlinkUnderline = 423;
public static final int OT_DATA_otColorValues_floatingWinForeColor = 442;
public static final int OT_DATA_otColorValues_floatingWinBackColor = 443;
public static final int OT_DATA_otColorValues_floatingWinVerseNumberColor = 444;
public static final int OT_DATA_otColorValues_floatingWinFootnoteRenderColor = 445;
public static final int OT_DATA_otColorValues_floatingStrongsColor = 446;
public static final int OT_DATA_otColorValues_floatingWordsOfJesus = 447;
public static final int OT_DATA_otColorValues_floatingWinHyperlinkUnderline = 448;
public static final int OT_DATA_otColorValues_notesForeColor = 449;
public static final int OT_DATA_otColorValues_notesBackColor = 450;
public static final int OT_DATA_otColorValues_resourceGuideForeColor = 451;
public static final int OT_DATA_otColorValues_resourceGuideBackColor = 452;
public static final int OT_DATA_otColorValues_searchResultCurrentHitMatchBackground = 453;
/**
 * The background tag, 455, is declared before the foreground tag, 454, although its number is
 * higher.
 */
public static final int OT_DATA_otColorValues_quickDetailsBackColor = 455;
public static final int OT_DATA_otColorValues_quickDetailsForeColor = 454;
public static final int OT_DATA_otColorValues_quickDetailsVerseNumberColor = 456;
public static final int OT_DATA_otColorValues_quickDetailsFootnoteRenderColor = 457;
public static final int OT_DATA_otColorValues_quickDetailsStrongsColor = 458;
public static final int OT_DATA_otColorValues_quickDetailsWordsOfJesus = 459;
public static final int OT_DATA_otColorValues_quickDetailsHyperlinkUnderline = 460;
public static final int OT_DATA_otColorValues_EndSection = 33267;
public static final int MAX_TEXT_RECORD_GROUP_SIZE = 300;
public static final int MAX_NUMBER_COLOR_VALUES = 50;
/**
 * Together the web, store and download errors use every number from 10 to 30 exactly once,
 * declared out of order. The next free number in this run is 31.
 */
public static final int ERROR_WEBDATA_SQL_QUERY_ERROR = 11;
public static final int ERROR_WEBDATA_INVALID_LOGIN = 12;
public static final int ERROR_WEBDATA_TEXT_SPECIFIC_ERROR = 13;
public static final int ERROR_WEBDATA_AUTHORIZATION_REQUIRED = 14;
/**
 * The value 1073741824 is 2^30, a single bit far above every other error code in this class. No
 * SQLite-related value can therefore equal one of the small codes.
 */
public static final int SQLITE_DATABASE_ERROR = 1073741824;
public static final int ERROR_WEBSTORE_CANNOT_GET_ACCESS_SERVER = 10;
public static final int ERROR_WEBSTORE_CANNOT_GET_ACCESS_SERVER_INTERNET_OK = 23;
public static final int ERROR_WEBSTORE_CANNOT_ACCESS_INTERNET = 22;
public static final int ERROR_BAD_DOWNLOAD = 26;
public static final int ERROR_WEBSTORE_SERVICE_UNAVAILABLE = 30;
public static final int ERROR_WEBSTORE_BAD_URL = 24;
public static final int ERROR_WEBSTORE_URL_NOT_FOUND = 25;
public static final int ERROR_WEBSTORE_AUTH_FAILED = 27;
public static final int ERROR_INTERNAL_SERVER_ERROR = 28;
public static final int ERROR_COULD_NOT_OPEN_FILE = 29;
public static final int ERROR_NO_DATA_IN_MY_ACCOUNT = 15;
public static final int ERROR_BLACKBERRY_PERMISSIONS_ERROR = 17;
public static final int ERROR_IN_DOWNLOAD = 18;
public static final int ERROR_NO_MEDIA_CARD = 19;
public static final int ERROR_CAN_NOT_OPEN_FILE_TO_WRITE_TO = 21;
public static final int ERROR_WEB_STORE_CONTENT_LENGTH_NOT_SUPPORTED = 20;
public static final int ERROR_DOWNLOAD_CANCELED = 16;
/**
 * Search syntax and internal errors take 300 to 308 consecutively, so a new one takes 309.
 */
public static final int ERROR_SEARCH_SYNTAX_EMPTY_SEARCH_STRING = 300;
public static final int ERROR_SEARCH_SYNTAX_MISSING_END_PAREN = 301;
public static final int ERROR_SEARCH_SYNTAX_INVALID_AND_ORDER_OPTION = 302;
public static final int ERROR_SEARCH_SYNTAX_WITHIN_VERSE_NOT_SUPPORTED = 303;
public static final int ERROR_SEARCH_SYNTAX_INVALID_AND_WITHIN_OPTION = 304;
public static final int ERROR_SEARCH_SYNTAX_WITHIN_RANGE_NOT_A_NUMBER = 305;
public static final int ERROR_SEARCH_SYNTAX_INVALID_SYNTAX = 306;
public static final int ERROR_SEARCH_SYNTAX_INVALID_BOOLEAN_OPTION = 307;
public static final int ERROR_SEARCH_INTERNAL_ERROR = 308;
/**
 * Backup server errors take 500 to 507 consecutively.
 */
public static final int ERROR_BACKUP_SERVER_MISSING_CREDENTIALS = 500;
public static final int ERROR_BACKUP_SERVER_INVALID_OT_CREDENTIALS = 501;
public static final int ERROR_BACKUP_SERVER_INVALID_USER_CREDENTIALS = 502;
public static final int ERROR_BACKUP_SERVER_CONNECTION_FAILED = 503;
public static final int ERROR_BACKUP_SERVER_PUSH_FAILED = 504;
public static final int ERROR_BACKUP_SERVER_INVALID = 505;
public static final int ERROR_BACKUP_SERVER_NOT_CONNECTED = 506;
public static final int ERROR_BACKUP_SERVER_TOO_MANY_RETIES = 507;
/**
 * The three popup animation choices are 0 to 2, and "none" is zero.
 */
public static final int POPUP_ANIMITAION_NONE = 0;
public static final int POPUP_ANIMITAION_MOVE_IN = 1;
public static final int POPUP_ANIMITAION_FADE_IN = 2;
/**
 * Every usage value except Usage_Unknown is a single bit, so several can be OR-ed into one int and
 * tested with &. For example, Usage_Bible | Usage_StudyBible = 1 | 512 = 513, and 513 & 512 is
 * nonzero. Usage_Unknown is 0, so it can only be compared with ==; a mask test with it is always
 * zero.
 */
public static final int Usage_Unknown = 0;
public static final int Usage_Bible = 1;
public static final int Usage_Commentary = 2;
public static final int Usage_Dictionary = 4;
public static final int Usage_eBook = 8;
public static final int Usage_TranslatorNotes = 64;
public static final int Usage_Versified = 128;
public static final int Usage_MapAtlas = 128;
public static final int Usage_TimeLine = 256;
public static final int Usage_StudyBible = 512;
public static final int Usage_HiddenFile = 1024;
public static final int Usage_OriginalLanguages = 2048;
public static final int Usage_BibleStudyTools = 4096;
public static final int Usage_Audio = 16384;
public static final int Usage_Video = 32768;
/**
 * The bits are not declared in order: bits 4 and 5 sit here, and bit 23 (Charts) follows bit 26.
 * Bits 0 through 26 are all assigned, up to 67108864, so a new flag would take bit 27 (134217728),
 * still inside a positive int.
 */
public static final int Usage_CrossReferences = 16;
public static final int Usage_DailyDevotional = 32;
public static final int Usage_DailyReading = 8192;
public static final int Usage_Images = 65536;
public static final int Usage_Sermons = 131072;
public static final int Usage_SearchResults = 262144;
public static final int Usage_UserOptions = 524288;
public static final int Usage_Outlines = 1048576;
public static final int Usage_Academic = 2097152;
public static final int Usage_WordStudy = 4194304;
public static final int Usage_Favorites = 16777216;
public static final int Usage_RecentlyOpened = 33554432;
public static final int Usage_Apparatus = 67108864;
public static final int Usage_Charts = 8388608;
/**
 * These are fixed ids for built-in documents. Search results and morphology each have a base id
 * plus one per window, with consecutive ids 21049 to 21051 and 21052 to 21054. Quick details
 * morphology and the system dictionary sit apart at 21699 and 21698.
 */
public static final int otDocHeader12_ProductId_SystemDictionary = 21698;
public static final int otDocHeader12_ProductId_Morph = 21048;
public static final int otDocHeader12_ProductId_Morph_win1 = 21052;
public static final int otDocHeader12_ProductId_Morph_win2 = 21053;
public static final int otDocHeader12_ProductId_Morph_popup = 21054;
public static final int otDocHeader12_ProductId_Morph_quickDetails = 21699;
public static final int otDocHeader12_ProductId_SearchResults = 21047;
public static final int otDocHeader12_ProductId_SearchResults_win1 = 21049;
public static final int otDocHeader12_ProductId_SearchResults_win2 = 21050;
public static final int otDocHeader12_ProductId_SearchResults_popup = 21051;
public static final int otDocHeader12_NUMBER_RECORD_SECTIONS = 400;
/**
 * The find methods are 1 to 4, and none of them uses 0.
 */
public static final int SEARCH_FIND_EXACT_PHRASE = 1;
public static final int SEARCH_FIND_ALL_WORDS = 2;
public static final int SEARCH_FIND_ANY_WORD = 3;
public static final int SEARCH_FIND_ADVANCED_SYNTAX = 4;
/**
 * The scroll modes run 0 to 5, and "none" is the last value, 5, not zero.
 */
public static final int SCROLL_BY_PAGE = 0;
public static final int SCROLL_BY_LINE = 1;
public static final int SCROLL_BY_HISTORY = 2;
public static final int SCROLL_BY_CHAPTER = 3;
public static final int SCROLL_BY_BOOK = 4;
public static final int SCROLL_BY_NONE = 5;
public static final int TEXT_ENGINE_LINE_BUFFER_DESCENT_HEIGHT = 100;
public static final int TEXT_ENGINE_LINE_BUFFER_HEIGHT = 225;
public static final int TEXT_ENGINE_TOP_OFFSET_FOR_TITLE_BAR_LOCATION = 20;
public static final int MAX_SHARED_TEXT_ENGINES = 3;
/**
 * Render status codes 1 to 3 give the reason rendering stopped, and 4 means it has not stopped.
 * None uses 0, so a status int left at its default matches none of them.
 */
public static final int TEXT_ENGINE_DONE_RENDERING_DUE_TO_OUT_OF_SPACE_FOR_LINE = 1;
public static final int TEXT_ENGINE_DONE_RENDERING_DUE_TO_PAST_SET_Y_OFFSET = 2;
public static final int TEXT_ENGINE_DONE_RENDERING_DUE_TO_RENDER_ONLY_ONE_LINE = 3;
public static final int TEXT_ENGINE_NOT_DONE_RENDERING = 4;
/**
 * Special verse numbers begin at 200, the same value as VerseSpecialMapping_START and _A. Letters
 * A to H take 200 to 207 in order, so subtracting 200 gives the offset from 'A'. For example, D is
 * 203, 203 − 200 = 3, and 'A' + 3 is 'D'. The numbers 208 and 209 are unassigned.
 */
public static final int START_OF_SPECIAL_VERSE_NUMBERS = 200;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_START = 200;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_A = 200;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_B = 201;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_C = 202;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_D = 203;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_E = 204;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_F = 205;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_G = 206;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_H = 207;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_BibleIntro = 210;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_Intro = 220;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_Preface = 221;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_Outline = 222;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_EndMatter = 223;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_Prologue = 224;
/**
 * The three NTBreak values repeat the order of Intro, Preface and Outline ten higher. For example,
 * NTBreak_Outline is 232 = 222 + 10.
 */
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_NTBreak_Intro = 230;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_NTBreak_Preface = 231;
public static final int ot_DeprecatedBookLocation_VerseSpecialMapping_NTBreak_Outline = 232;
/**
 * Search types are 0 and 1 and sort types are 0 to 3. Both start at zero, so zero selects the text
 * or location choice.
 */
public static final int INVERTED_INDEX_SEARCH_TYPE_text = 0;
public static final int INVERTED_INDEX_SEARCH_TYPE_morphology = 1;
public static final int INVERTED_INDEX_SEARCH_SORT_TYPE_location = 0;
public static final int INVERTED_INDEX_SEARCH_SORT_TYPE_location_first_verse_then_last_verse = 1;
public static final int INVERTED_INDEX_SEARCH_SORT_TYPE_word = 2;
public static final int INVERTED_INDEX_SEARCH_SORT_TYPE_morphology = 3;
/**
 * Every char value in this class lies in the Basic Multilingual Plane (none exceeds 0xFFFF), so
 * each fits in one Java char. These two are U+200A and U+2009 from the General Punctuation block.
 */
public static final char UNICODE_PUNCTUATION_HAIR_SPACE = 0x200a;
public static final char UNICODE_PUNCTUATION_THIN_SPACE = 0x2009;
/**
 * With the five final forms and the unpointed sin/shin below, the consonants cover every code
 * point from U+05D0 to U+05EA, 27 in all, once each. They are declared alphabetically, not by code
 * point.
 */
public static final char UNICODE_CONSONANT_ALEPH = 0x05D0;
public static final char UNICODE_CONSONANT_AYIN = 0x05E2;
public static final char UNICODE_CONSONANT_BETH = 0x05D1;
public static final char UNICODE_CONSONANT_DALETH = 0x05D3;
public static final char UNICODE_CONSONANT_GIMEL = 0x05D2;
public static final char UNICODE_CONSONANT_HE = 0x05D4;
public static final char UNICODE_CONSONANT_HETH = 0x05D7;
public static final char UNICODE_CONSONANT_KAPH = 0x05DB;
public static final char UNICODE_CONSONANT_LAMED = 0x05DC;
public static final char UNICODE_CONSONANT_MEM = 0x05DE;
public static final char UNICODE_CONSONANT_NUN = 0x05E0;
public static final char UNICODE_CONSONANT_PE = 0x05E4;
public static final char UNICODE_CONSONANT_QOPH = 0x05E7;
public static final char UNICODE_CONSONANT_RESH = 0x05E8;
public static final char UNICODE_CONSONANT_SAMEK = 0x05E1;
public static final char UNICODE_CONSONANT_TAW = 0x05EA;
public static final char UNICODE_CONSONANT_TETH = 0x05D8;
public static final char UNICODE_CONSONANT_TSADE = 0x05E6;
public static final char UNICODE_CONSONANT_WAW = 0x05D5;
public static final char UNICODE_CONSONANT_YOD = 0x05D9;
public static final char UNICODE_CONSONANT_ZAYIN = 0x05D6;
public static final char UNICODE_CONSONANT_FINAL_KAPH = 0x05da;
public static final char UNICODE_CONSONANT_FINAL_MEM = 0x05dd;
public static final char UNICODE_CONSONANT_FINAL_NUN = 0x05df;
public static final char UNICODE_CONSONANT_FINAL_PE = 0x05e3;
public static final char UNICODE_CONSONANT_FINAL_TSADE = 0x05e5;
/**
 * Shin and sin share this single letter, U+05E9, and differ only by the shin dot (U+05C1) or sin
 * dot (U+05C2) declared below.
 */
public static final char UNICODE_CONSONANT_UNPOINTED_SIN_SHIN = 0x05E9;
/**
 * The vowels cover U+05B0 to U+05BB, twelve code points, once each. Like the consonants, they are
 * listed alphabetically.
 */
public static final char UNICODE_VOWEL_HATEPH_PATAH = 0x05b2;
public static final char UNICODE_VOWEL_HATEPH_QAMETS = 0x05b3;
public static final char UNICODE_VOWEL_HATEPH_SEGOL = 0x05b1;
public static final char UNICODE_VOWEL_HIREQ = 0x05b4;
public static final char UNICODE_VOWEL_HOLEM = 0x05b9;
public static final char UNICODE_VOWEL_HOLEM_AFTER_CONSONANTAL_WAW = 0x05ba;
public static final char UNICODE_VOWEL_PATAH = 0x05b7;
public static final char UNICODE_VOWEL_QAMETS = 0x05b8;
public static final char UNICODE_VOWEL_QIBBUTS = 0x05bb;
public static final char UNICODE_VOWEL_SEGOL = 0x05b6;
public static final char UNICODE_VOWEL_SHEWA = 0x05b0;
public static final char UNICODE_VOWEL_TSERE = 0x05b5;
public static final char UNICODE_SYMBOL_DAGESH = 0x05BC;
/**
 * The divider is U+2022 (bullet), the generic mark base is U+25CC (dotted circle), and the
 * compound joint is U+00A0 (no-break space). Despite that name, its value is the standard space
 * that prevents a line break.
 */
public static final char UNICODE_SYMBOL_WORD_DIVIDER = 0x2022;
public static final char UNICODE_SYMBOL_GENERIC_MARK_BASE = 0x25cc;
public static final char UNICODE_SYMBOL_COMPOUND_JOINT = 0x00a0;
/**
 * The grapheme joiner U+034F and the zero-width non-joiner and joiner U+200C and U+200D have no
 * visible glyph of their own. Instead, they change how neighbouring characters combine or join.
 */
public static final char UNICODE_SYMBOL_COMBINING_GRAPHEME_JOINER = 0x034f;
public static final char UNICODE_SYMBOL_ZERO_WIDTH_NON_JOINER = 0x200c;
public static final char UNICODE_SYMBOL_ZERO_WIDTH_JOINER = 0x200d;
public static final char UNICODE_SYMBOL_MASORA_CIRCLE = 0x05AF;
/**
 * U+0307 and U+030A, declared below, are the combining dot above and ring above. They come from
 * the Combining Diacritical Marks block, not the Hebrew block.
 */
public static final char UNICODE_SYMBOL_MASORA_DOT = 0x307;
public static final char UNICODE_SYMBOL_RAPHE = 0x05bf;
public static final char UNICODE_SYMBOL_SIN_DOT = 0x05c2;
public static final char UNICODE_SYMBOL_SHIN_DOT = 0x05c1;
/**
 * Both this and LACK_OF_QERE are U+2026 (horizontal ellipsis). Because the values are equal, a
 * switch on a char cannot use both as case labels.
 */
public static final char UNICODE_SYMBOL_LACK_OF_KETHIB = 0x2026;
public static final char UNICODE_SYMBOL_LACK_OF_QERE = 0x2026;
public static final char UNICODE_SYMBOL_MAQQEPH = 0x05be;
public static final char UNICODE_SYMBOL_UNFILLED_CIRCLE_ABOVE = 0x30A;
/**
 * This value, U+05AB, is shared with UNICODE_CANTILLATION_MARK_OLE. The same switch restriction
 * applies.
 */
public static final char UNICODE_SYMBOL_WESTERN_ACCENT = 0x05ab;
public static final char UNICODE_SYMBOL_INVERTED_NUN = 0x05c6;
public static final char UNICODE_SYMBOL_PUNCTA_EXTRAORDINARIA_LOWER = 0x05c5;
public static final char UNICODE_SYMBOL_PUNCTA_EXTRAORDINARIA_UPPER = 0x05c4;
/**
 * The cantillation marks lie mostly from U+0591 to U+05AE. Meteg U+05BD, sof pasuq U+05C3 and
 * paseq U+05C0 come from the points and punctuation part of the same Hebrew block.
 */
public static final char UNICODE_CANTILLATION_MARK_ATNAH = 0x0591;
public static final char UNICODE_CANTILLATION_MARK_SEGOLTA = 0x0592;
public static final char UNICODE_CANTILLATION_MARK_SHALSHELET = 0x0593;
public static final char UNICODE_CANTILLATION_MARK_ZAQEPH_QATON = 0x0594;
public static final char UNICODE_CANTILLATION_MARK_ZAQEPH_GADOL = 0x0595;
public static final char UNICODE_CANTILLATION_MARK_TIPHHA_MAYELA = 0x0596;
public static final char UNICODE_CANTILLATION_MARK_REBIA = 0x0597;
public static final char UNICODE_CANTILLATION_MARK_TSINORIT = 0x0598;
public static final char UNICODE_CANTILLATION_MARK_PASHTA = 0x0599;
public static final char UNICODE_CANTILLATION_MARK_YETIB = 0x059a;
public static final char UNICODE_CANTILLATION_MARK_TEBIR = 0x059b;
public static final char UNICODE_CANTILLATION_MARK_GERESH = 0x059c;
public static final char UNICODE_CANTILLATION_MARK_MUGRASH = 0x059d;
public static final char UNICODE_CANTILLATION_MARK_MAHPHAK = 0x05a4;
public static final char UNICODE_CANTILLATION_MARK_MUNAH = 0x05a3;
public static final char UNICODE_CANTILLATION_MARK_MEREKA = 0x05a5;
public static final char UNICODE_CANTILLATION_MARK_MEREKA_KEPHULA = 0x05a6;
public static final char UNICODE_CANTILLATION_MARK_DARGA = 0x05a7;
public static final char UNICODE_CANTILLATION_MARK_DEHI = 0x05ad;
public static final char UNICODE_CANTILLATION_MARK_GERSHAYIM = 0x059e;
public static final char UNICODE_CANTILLATION_MARK_GALGAL_YERAH = 0x05aa;
public static final char UNICODE_CANTILLATION_MARK_OLE = 0x05ab;
public static final char UNICODE_CANTILLATION_MARK_ILLUY = 0x05ac;
public static final char UNICODE_CANTILLATION_MARK_METEG_SILLUQ = 0x05bd;
public static final char UNICODE_CANTILLATION_MARK_PAZER = 0x05a1;
public static final char UNICODE_CANTILLATION_MARK_PAZER_GADOL = 0x059f;
public static final char UNICODE_CANTILLATION_MARK_SOPH_PASUQ = 0x05c3;
public static final char UNICODE_CANTILLATION_MARK_TSINNOR = 0x05ae;
public static final char UNICODE_CANTILLATION_MARK_TELISHA_GEDOLA = 0x05a0;
public static final char UNICODE_CANTILLATION_MARK_TELISHA_QETONNAH = 0x05a9;
public static final char UNICODE_CANTILLATION_MARK_AZLA_QADMA = 0x05a8;
public static final char UNICODE_CANTILLATION_MARK_PASEQ = 0x05c0;

/**
 * The presentation forms lie in U+FB1D to U+FB4F. Each is a letter precombined with a mark, and
 * Unicode gives it a canonical decomposition that java.text.Normalizer applies under NFC and NFD.
 * For example, BETH_WITH_DAGESH U+FB31 becomes U+05D1 followed by U+05BC, and these forms are not
 * recomposed.
 */
public static final char UNICODE_PRESENTATION_ALEPH_WITH_DAGESH = 0xfb30;
public static final char UNICODE_PRESENTATION_ALEPH_WITH_PATAH = 0xfb2e;
public static final char UNICODE_PRESENTATION_ALEPH_WITH_QAMETS = 0xfb2f;
/**
 * Unlike its neighbours, U+FB20 has only a compatibility mapping to ayin U+05E2. Only NFKC or NFKD
 * turns it into the plain letter.
 */
public static final char UNICODE_PRESENTATION_AYIN_NO_DESCENDER = 0xfb20;
public static final char UNICODE_PRESENTATION_BETH_WITH_DAGESH = 0xfb31;
public static final char UNICODE_PRESENTATION_DALETH_WITH_DAGESH = 0xfb33;
public static final char UNICODE_PRESENTATION_FINAL_PE_WITH_DAGESH = 0xfb43;
public static final char UNICODE_PRESENTATION_FINAL_KAPH_WITH_DAGESH = 0xfb3a;
public static final char UNICODE_PRESENTATION_GIMEL_WITH_DAGESH = 0xfb32;
public static final char UNICODE_PRESENTATION_HE_WITH_MAPIQ = 0xfb34;
public static final char UNICODE_PRESENTATION_KAPH_WITH_DAGESH = 0xfb3b;
public static final char UNICODE_PRESENTATION_KAPH_WITH_RAPHE = 0xfb4d;
public static final char UNICODE_PRESENTATION_LAMED_WITH_DAGESH = 0xfb3c;
public static final char UNICODE_PRESENTATION_MEM_WITH_DAGESH = 0xfb3e;
public static final char UNICODE_PRESENTATION_NUN_WITH_DAGESH = 0xfb40;
public static final char UNICODE_PRESENTATION_PE_WITH_DAGESH = 0xfb44;
public static final char UNICODE_PRESENTATION_QOPH_WITH_DAGESH = 0xfb47;
public static final char UNICODE_PRESENTATION_RESH_WITH_DAGESH = 0xfb48;
public static final char UNICODE_PRESENTATION_SAMEK_WITH_DAGESH = 0xfb41;
/**
 * This character decomposes in two steps, to U+FB49 plus the shin dot and then to U+05E9, U+05BC,
 * U+05C1. It therefore carries two marks, not one.
 */
public static final char UNICODE_PRESENTATION_SHIN_WITH_DAGESH_AND_SHIN_DOT = 0xfb2c;
public static final char UNICODE_PRESENTATION_SHIN_WITH_DAGESH_AND_SIN_DOT = 0xfb2d;
public static final char UNICODE_PRESENTATION_SHIN_WITH_SHIN_DOT = 0xfb2a;
public static final char UNICODE_PRESENTATION_SHIN_WITH_SIN_DOT = 0xfb2b;
public static final char UNICODE_PRESENTATION_TAW_WITH_DAGESH = 0xfb4a;
public static final char UNICODE_PRESENTATION_TETH_WITH_DAGESH = 0xfb38;
public static final char UNICODE_PRESENTATION_TSADE_WITH_DAGESH = 0xfb46;
public static final char UNICODE_PRESENTATION_UNPOINTED_SHIN_WITH_DAGESH = 0xfb49;
public static final char UNICODE_PRESENTATION_WAW_MATER_WITH_HOLEM = 0xfb4b;
public static final char UNICODE_PRESENTATION_WAW_WITH_DAGESH = 0xfb35;
public static final char UNICODE_PRESENTATION_YOD_WITH_DAGESH = 0xfb39;
/**
 * This is the lowest form in the range, U+FB1D, which decomposes to yod U+05D9 plus hireq U+05B4.
 */
public static final char UNICODE_PRESENTATION_YOD_WITH_HIREQ = 0xfb1d;
public static final char UNICODE_PRESENTATION_ZAYIN_WITH_DAGESH = 0xfb36;
/**
 * These values lie in the Private Use Area, U+E000 to U+F8FF, where Unicode assigns no character.
 * Their meaning exists only in this program, and normalization leaves them unchanged. U+E100 to
 * U+E108 are all used once, and U+E1FF stands apart as the invalid marker.
 */
public static final char UNICODE_PRIVATE_USE_INVALID_VALUE = 0xe1ff;
public static final char UNICODE_PRIVATE_USE_LAMED_WITH_HOLEM = 0xe102;
public static final char UNICODE_PRIVATE_USE_LAMED_WITH_DAGESH_AND_HOLEM = 0xe103;
public static final char UNICODE_PRIVATE_USE_HE_WITH_RAPHE = 0xe104;
public static final char UNICODE_PRIVATE_USE_TAW_WITH_RAPHE = 0xe105;
public static final char UNICODE_PRIVATE_USE_MEM_WITH_HIREQ_FOR_PERPETUAL_QERE_JERUSALEM = 0xe106;
public static final char UNICODE_PRIVATE_USE_HATEPH_PATAH_WITH_MEDIAL_METEG = 0xe107;
public static final char UNICODE_PRIVATE_USE_HATEPH_SEGOL_WITH_MEDIAL_METEG = 0xe108;
public static final char UNICODE_PRIVATE_USE_FINAL_KAPH_WITH_QAMETS = 0xe101;
public static final char UNICODE_PRIVATE_USE_FINAL_KAPH_WITH_SHEWA = 0xe100;

/**
 * English through BiblicalHebrew are single bits from 1 to 32, and Chinese is 64.
 */
public static final int USER_LANGUAGE_CATEGORY_English = 1;
public static final int USER_LANGUAGE_CATEGORY_Spanish = 2;
public static final int USER_LANGUAGE_CATEGORY_German = 4;
public static final int USER_LANGUAGE_CATEGORY_French = 8;
public static final int USER_LANGUAGE_CATEGORY_BiblicalGreek = 16;
public static final int USER_LANGUAGE_CATEGORY_BiblicalHebrew = 32;
public static final int USER_LANGUAGE_CATEGORY_Arabic = 48;
public static final int USER_LANGUAGE_CATEGORY_Chinese = 64;

/**
 * MAX_TEXT_DICTIONARIES is defined as this value, so changing the jump table limit changes the
 * text dictionary limit too.
 */
public static final int MAX_NUMBER_JUMP_TABLES = 20;
public static final int MAX_TEXT_DICTIONARIES = MAX_NUMBER_JUMP_TABLES;
/**
 * MAX_ANCHOR_DICTIONARIES follows this value in the same way, so both are 40.
 */
public static final int MAX_TOC_DICTIONARIES = 40;
public static final int MAX_ANCHOR_DICTIONARIES = MAX_TOC_DICTIONARIES;
public static final int MAX_SIZE_DICTIONARY_WORD = 256;

// Version 1.2 format file
public static final int otDocHeader12_CompressionVersion_12 = 12;


////////////////////////////////////////////////
// DATA STRUCTURE VERSIONING/SIZE CONSTANTS
public final static int OT_DATA_otDisplaySettings_mPasswordManager = 1100;
/**
 * The display settings tags here use 1100 and 1200 to 1375. They are mostly ascending, but
 * AnnotationsSync (1294), mNulledLibraryCache (1250), the two UNUSED tags (1234, 1203) and
 * HasRemovedParse (1337) break the order. Search by value before choosing a number.
 */
public final static int OT_DATA_otDisplaySettings_UseImageBackground = 1202;
public final static int OT_DATA_otDisplaySettings_NoteSortedByIndex = 1204;
public final static int OT_DATA_otDisplaySettings_mFont_StudyGuide = 1205;
public final static int OT_DATA_otDisplaySettings_mGreekFont_StudyGuide = 1206;
public final static int OT_DATA_otDisplaySettings_mHebrewFont_StudyGuide = 1208;
/**
 * The sixteen gesture tags are consecutive, 1209 to 1224. Two- and three-finger swipes alternate
 * for each direction, followed by the taps.
 */
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerSwipeLeft = 1209;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerSwipeLeft = 1210;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerSwipeRight = 1211;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerSwipeRight = 1212;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerSwipeUp = 1213;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerSwipeUp = 1214;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerSwipeDown = 1215;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerSwipeDown = 1216;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerTap = 1217;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerTap = 1218;
public final static int OT_DATA_otDisplaySettings_Gesture_1FingerDoubleTap = 1219;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerDoubleTap = 1220;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerDoubleTap = 1221;
public final static int OT_DATA_otDisplaySettings_Gesture_1FingerTripleTap = 1222;
public final static int OT_DATA_otDisplaySettings_Gesture_2FingerTripleTap = 1223;
public final static int OT_DATA_otDisplaySettings_Gesture_3FingerTripleTap = 1224;
public final static int OT_DATA_otDisplaySettings_ImportAnnotationsToManagedAnnotationsComplete = 1230;
public final static int OT_DATA_otDisplaySettings_NotesFont = 1231;
public final static int OT_DATA_otDisplaySettings_LastKnownCustomerId = 1232;
public final static int OT_DATA_otDisplaySettings_HideAnnotationsInTextEngine = 1233;
public final static int OT_DATA_otDisplaySettings_LastSplitWindowTool = 1235;
public final static int OT_DATA_otDisplaySettings_HistoryListStyle = 1236;
public final static int OT_DATA_otDisplaySettings_ForceLibraryScan = 1238;
public final static int OT_DATA_otDisplaySettings_BR4_To_BR5_SettingsMigrated = 1239;
public final static int OT_DATA_otDisplaySettings_StudyBibleBrowseMethod = 1240;
public final static int OT_DATA_otDisplaySettings_UseCanonicalBookOrderOnListVerseChooser = 1244;
public final static int OT_DATA_otDisplaySettings_DefaultHyperlinkBible = 1252;
public final static int OT_DATA_otDisplaySettings_LibraryPopupTab = 1253;
/**
 * The deprecated and UNUSED tags still hold their numbers (1254, 1234, 1203), so those numbers
 * stay taken within this group.
 */
public final static int OT_DATA_otDisplaySettings_ShowLibraryGridView_DEPRECATED = 1254;
public final static int OT_DATA_otDisplaySettings_AnnotationsSync = 1294;
public final static int OT_DATA_otDisplaySettings_mNulledLibraryCache = 1250;
public final static int OT_DATA_otDisplaySettings_AskToRegisterBooks = 1256;
public final static int OT_DATA_otDisplaySettings_CheckForAddingNewSectionsInResourceGuide = 1255;
public final static int OT_DATA_otDisplaySettings_UNUSED_LibraryPopupTab = 1234;
public final static int OT_DATA_otDisplaySettings_UNUSED_ShowLibraryGridView = 1203;
public final static int OT_DATA_otDisplaySettings_DEBUG_FLAG = 1251;
public final static int OT_DATA_otDisplaySettings_MacSidebarSize = 1257;
public final static int OT_DATA_otDisplaySettings_MacSplitbarSize = 1258;
public final static int OT_DATA_otDisplaySettings_KeepSearchIndicesInMemoryBetweenSearches = 1260;
public final static int OT_DATA_otDisplaySettings_KeepSearchResultsFromLastSearchInMemory = 1261;
public final static int OT_DATA_otDisplaySettings_ShowMacStatusBar = 1262;
public final static int OT_DATA_otDisplaySettings_ShowMacSideBar = 1263;
public final static int OT_DATA_otDisplaySettings_desktopSortAnnotationsByIndex = 1264;
public final static int OT_DATA_otDisplaySettings_mUpdatableAnnotationCount = 1265;
public final static int OT_DATA_otDisplaySettings_mInvalidAnnotationCount = 1266;
public final static int OT_DATA_otDisplaySettings_MacOpenLibraryMode = 1268;
public final static int OT_DATA_otDisplaySettings_desktopStartupWorkspaceMode = 1269;
public final static int OT_DATA_otDisplaySettings_FloatingWindowUseImageBackground = 1270;
public final static int OT_DATA_otDisplaySettings_mFont_FloatingWindow = 1271;
public final static int OT_DATA_otDisplaySettings_mGreekFont_FloatingWindow = 1272;
public final static int OT_DATA_otDisplaySettings_mHebrewFont_FloatingWindow = 1274;
public final static int OT_DATA_otDisplaySettings_syncIntervalInSeconds = 1275;
public final static int OT_DATA_otDisplaySettings_desktopParsedTextSearchType = 1276;
public final static int OT_DATA_otDisplaySettings_AndroidKeepScreenOn = 1277;
public final static int OT_DATA_otDisplaySettings_mRunAnnotationUpdater = 1278;
public final static int OT_DATA_otDisplaySettings_mAutoDownloadBooksInLibrary = 1279;
public final static int OT_DATA_otDisplaySettings_lastNotificationId = 1280;
public final static int OT_DATA_otDisplaySettings_lastNotificationCheckTime = 1281;
public final static int OT_DATA_otDisplaySettings_documentsSqliteRead = 1282;
public final static int OT_DATA_otDisplaySettings_mNumbers4SpecialFixApplied = 1284;
public final static int OT_DATA_otDisplaySettings_AskedToTurnOnAutomaticDownloads = 1285;
public final static int OT_DATA_otDisplaySettings_AutomaticDownloadOverCellularData = 1286;
public final static int OT_DATA_otDisplaySettings_HideInAppNotifications = 1289;
public final static int OT_DATA_otDisplaySettings_DailyReadingSync = 1290;
public final static int OT_DATA_otDisplaySettings_LastRegisteredCustomerId = 1291;
public final static int OT_DATA_otDisplaySettings_IncludeVerseNumbersInCopiedText = 1292;
public final static int OT_DATA_otDisplaySettings_IncludeTranslationInBibleCopiedText = 1293;
/**
 * The use count is named for the application, not display settings, yet it takes 1295 from the
 * same numbering.
 */
public final static int OT_DATA_otApplication_UseCount = 1295;
public final static int OT_DATA_otDisplaySettings_ShowStoreLinksInResourceGuide = 1296;
public final static int OT_DATA_otDisplaySettings_ShownOpenResourceGuideMessage = 1297;
public final static int OT_DATA_otDisplaySettings_DownloadedFreeBundleForResourceGuide = 1298;
/**
 * AutomaticSync, at 1301, is declared before LastSuccessfulSyncPingTime, which holds the lower
 * number 1300.
 */
public final static int OT_DATA_otDisplaySettings_AutomaticSyncOverCellularData = 1299;
public final static int OT_DATA_otDisplaySettings_AutomaticSync = 1301;
public final static int OT_DATA_otDisplaySettings_LastSuccessfulSyncPingTime = 1300;
public final static int OT_DATA_otDisplaySettings_mFont_QuickDetails = 1302;
public final static int OT_DATA_otDisplaySettings_mGreekFont_QuickDetails = 1303;
/**
 * Quick details has two Hebrew tags, Unicode at 1304 and Glyph at 1305, where other windows have
 * one Hebrew font tag.
 */
public final static int OT_DATA_otDisplaySettings_mHebrewUnicodeFont_QuickDetails = 1304;
public final static int OT_DATA_otDisplaySettings_mHebrewGlyphFont_QuickDetails = 1305;
public final static int OT_DATA_otDisplaySettings_MacQuickDetailsHeight = 1306;
public final static int OT_DATA_otDisplaySettings_QuickDetailsEnabled = 1307;
public final static int OT_DATA_otDisplaySettings_AlternateHyperlinkBible = 1308;
public final static int OT_DATA_otDisplaySettings_DefaultDictionary = 1309;
public final static int OT_DATA_otDisplaySettings_LibrarySync = 1310;
public final static int OT_DATA_otDisplaySettings_AccountPromptedAfterDownload = 1311;
public final static int OT_DATA_otDisplaySettings_AccountPromptAnnotationsCreated = 1313;
public final static int OT_DATA_otDisplaySettings_FailedPurchaseProductId = 1314;
public final static int OT_DATA_otDisplaySettings_TotalSecondsInApp = 1315;
public final static int OT_DATA_otDisplaySettings_EnablePromptForLastReadLocation = 1316;
public final static int OT_DATA_otDisplaySettings_EnableDeleteFromLibraryMenuItem = 1317;
public final static int OT_DATA_otDisplaySettings_HideAnnotationsInPopups = 1319;
public final static int OT_DATA_otDisplaySettings_BlockVerticalScrollAlert = 1320;
public final static int OT_DATA_otDisplaySettings_EnableWordCounts = 1321;
public final static int OT_DATA_otDisplaySettings_TocLengthStyle = 1322;
public final static int OT_DATA_otDisplaySettings_ReadingProgressMeasure = 1324;
public final static int OT_DATA_otDisplaySettings_EnableHTMLCopy = 1326;
public final static int OT_DATA_otDisplaySettings_CurrentThemeID = 1327;
public final static int OT_DATA_otDisplaySettings_IsSplitWindowOpen = 1328;
public final static int OT_DATA_otDisplaySettings_UseBookShadingInBrowse = 1329;
public final static int OT_DATA_otDisplaySettings_UseCompactGridInBrowse = 1330;
public final static int OT_DATA_otDisplaySettings_ShowHighlightsAsUnderlineInNightTheme = 1331;
public final static int OT_DATA_otDisplaySettings_ColorJesusWords = 1332;
public final static int OT_DATA_otDisplaySettings_SplitScreenVerticalPercentage = 1335;
public final static int OT_DATA_otDisplaySettings_SplitScreenHorizontalPercentage = 1336;
public final static int OT_DATA_otDisplaySettings_EnableWordLocationSharing = 1338;
public final static int OT_DATA_otDisplaySettings_DailyReadingLastTab = 1339;
public final static int OT_DATA_otDisplaySettings_LastScanForProducts = 1340;
public final static int OT_DATA_otDisplaySettings_EnablePeekPop = 1343;
public final static int OT_DATA_otDisplaySettings_AnnotationManagerHasCheckedForBadData = 1344;
public final static int OT_DATA_otDisplaySettings_AnnotationManagerShouldCheckForBadData = 1345;
public final static int OT_DATA_otDisplaySettings_ShowLibraryRecommendations = 1347;
public final static int OT_DATA_otDisplaySettings_ActiveReadingAssignmentId = 1348;
public final static int OT_DATA_otDisplaySettings_ColorStrongsWords = 1349;
public final static int OT_DATA_otDisplaySettings_ShowBurgerMenuBanner = 1350;
public final static int OT_DATA_otDisplaySettings_ReadingProgressStyle = 1351;
public final static int OT_DATA_otDisplaySettings_VerseOfTheDayEnabled = 1352;
public final static int OT_DATA_otDisplaySettings_VerseOfTheDayTranslation = 1353;
public final static int OT_DATA_otDisplaySettings_VerseOfTheDayTimeHour = 1354;
public final static int OT_DATA_otDisplaySettings_VerseOfTheDayTimeMinute = 1355;
public final static int OT_DATA_otDisplaySettings_LibraryResourceTypeFilter = 1356;
public final static int OT_DATA_otDisplaySettings_LibraryTypeFilter = 1358;
public final static int OT_DATA_otDisplaySettings_AudioAnnotationSort = 1359;
public final static int OT_DATA_otDisplaySettings_RecommendedItemsString = 1360;
public final static int OT_DATA_otDisplaySettings_UseThemeColors = 1361;
public final static int OT_DATA_otDisplaySettings_LastTemplateUpdateScan = 1362;
public final static int OT_DATA_otDisplaySettings_UseWKWebView = 1363;
public final static int OT_DATA_otDisplaySettings_LinkResourceGuideWindow = 1364;
public final static int OT_DATA_otDisplaySettings_ShowExpiredSubscriptionDocuments = 1365;
public final static int OT_DATA_otDisplaySettings_AnnotationSort = 1366;
public final static int OT_DATA_otDisplaySettings_BookSetsHasFetchedLibrary = 1367;
public final static int OT_DATA_otDisplaySettings_DownloadedLegacyComboVolumes = 1368;
public final static int OT_DATA_otDisplaySettings_OpenedStudyBibles = 1370;
public final static int OT_DATA_otDisplaySettings_HasResetStoreInfoForBookSetsPhase2 = 1371;
public final static int OT_DATA_otDisplaySettings_HasRemovedParse = 1337;
public final static int OT_DATA_otDisplaySettings_HasHiddenBibleProjectPromoCell = 1372;
public final static int OT_DATA_otDisplaySettings_TextEngineSideMargin = 1373;
public final static int OT_DATA_otDisplaySettings_IncludeVerseReferenceInBibleCopiedText = 1374;
/**
 * This color tag takes its number, 1375, from the display settings numbering rather than the 401
 * to 463 color run.
 */
public final static int OT_DATA_otColorValues_notesLinkColor = 1375;

////////////////////////////////////////////////
// END: DATA STRUCTURE VERSIONING/SIZE CONSTANTS

public static final int MAX_RENDERING_STYLE_POOL_SIZE = 10;



////////////////////////////////
// SERVER CONSTANTS
public static final int OT_SYNC_ERROR_NONE = 0;
/**
 * The minimum buffer of 65536 is 2^16, or 64 KiB.
 */
public static final int OT_SYNC_MIN_BUFFER_SIZE = 65536;

/**
 * In hex these are 0x400, 0x40C, 0x40F and 0x80F. For example, 1036 = 1024 + 12 = 0x40C.
 */
public static final int OT_SYNC_SUCCESSFUL = 1024;
public static final int OT_SYNC_CANCELED = 1036;
public static final int OT_SYNC_PARTIAL = 1039;
public static final int OT_SYNC_CLIENT_FAILED = 2063;

public static final int OT_SYNC_SERVER_STATUS_ONLINE = 12289;//0x3001;
public static final int OT_SYNC_SERVER_STATUS_OFFLINE = 12298;//0x300A;
public static final int OT_SYNC_SERVER_STATUS_CUSTOMER_LOCKED = 12299;//0x300B;
public static final int OT_SYNC_SERVER_STATUS_UNKNOWN = 12303;//0x300F;
public static final int OT_SYNC_SERVER_PROTOCOL_MISMATCH = 12304;//0x3010;

/**
 * In decimal these are 8193, 45058 and 45059. The two server events are consecutive.
 */
public static final int OT_SYNC_CLIENT_WAITING_FOR_CONFLICT_RESOLUTION = 0x2001;
public static final int OT_SYNC_PULLED_FROM_SERVER_EVENT = 0xB002;
public static final int OT_SYNC_PUSHED_TO_SERVER_EVENT = 0xB003;

public static final int OT_SYNC_SERVER_FIXUP_FOR_EVERNOTE_ISSUE_0 = 0xA010;

// FAILURE CODES
public static final int OT_SYNC_SERVER_ERROR_AUTHENTICATE_FAILED = 0x1001;
public static final int OT_SYNC_SERVER_ERROR_CONNECTION_FAILED = 0x1002;
public static final int OT_SYNC_SERVER_ERROR_INVALID_RESPONSE = 0x1003;

public static final int OT_SYNC_CLIENT_FAILED_INVALID_SERVER_RESPONSE = 0x1006;
public static final int OT_SYNC_CLIENT_FAILED_DATASTORE_VALIDATION = 0x1004;
public static final int OT_SYNC_CLIENT_FAILED_INVALID_SYNCABLE_ENCOUNTERED = 0x1005;
public static final int OT_SYNC_CLIENT_FAILED_SERVER_EXCEPTION_ENCOUNTERED = 0x1007;
public static final int OT_SYNC_CLIENT_FAILED_INVALID_SYNC_TABLE_ENCOUNTERED = 0x1008;
public static final int OT_SYNC_CLIENT_FAILED_UNABLE_TO_PARSE_XML = 0x1009;
public static final int OT_SYNC_SERVER_ERROR_MISSING_CRITICAL_INFORMATION_IN_RESPONSE = 0x100A;
public static final int OT_SYNC_CLIENT_FAILED_INVALID_TABLE_VERSION = 0x100B;

public static final int OT_SYNC_CLIENT_FAILED_INVALID_CUSTOMER_STORE = 0x100C;
public static final int OT_SYNC_CLIENT_FAILED_DIRTY_ITEMS_NOT_PUSHED = 0x100D;
public static final int OT_SYNC_CLIENT_WARNING_INVALID_SEQUENCE_NUMBER_ENCOUNTERED = 0x100E;
public static final int OT_SYNC_CLIENT_DATABASE_ERROR = 0x100F;


public static final int MAX_NUMBER_WEB_STORE_RESULTS = 200;

//*********************************************************

public static final int HYPERLINK_OPEN_IN_POPUP = 1;
public static final int HYPERLINK_OPEN_IN_SAME_WINDOW = 2;
public static final int HYPERLINK_OPEN_IN_SPLIT_WINDOW = 3;
public static final int HYPERLINK_OPEN_DEFAULT_FOR_PLATFORM = 3;

/**
 * The three result display styles are 1 to 3, and none uses 0.
 */
public static final int SEARCH_SHOW_PARTIAL_VERSE_TEXT = 1;
public static final int SEARCH_SHOW_FULL_VERSE_TEXT = 2;
public static final int SEARCH_SHOW_VERSE_REF_ONLY = 3;

//*********************************************************
// STORE COMMANDS
//*********************************************************

public static final int STORE_COMMAND_STORE_LINK = 100;
public static final int STORE_COMMAND_STORE_PASSWORD = 101;
public static final int STORE_COMMAND_STORE_OK_MESSAGE = 102;
public static final int STORE_COMMAND_STORE_NOOP = 103;
public static final int STORE_COMMAND_STORE_YES_NO_MESSAGE = 104;
public static final int STORE_COMMAND_STORE_DOWNLOAD = 106;
public static final int STORE_COMMAND_STORE_BROWSER_URL = 107;
public static final int STORE_COMMAND_STORE_PURCHASE = 108;
public static final int STORE_COMMAND_ATOM_LINK = 109;
public static final int STORE_COMMAND_DOWNLOAD_LIST_IMAGES = 110;
public static final int STORE_COMMAND_DOWNLOAD_FILES_FROM_LINKS = 111;
public static final int STORE_COMMAND_DOWNLOAD_LINK_AS_STRING = 112;

//*********************************************************
// IPHONE SETTING
//*********************************************************

public static final int IPHONE_LIBRARY_ALL_BOOKS_TAB = 0; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_AUTHOR_TAB = 1; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_CATEGORY_TAB = 2; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_FAVORITES_TAB = 3; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_CATALOG_TAB = 4; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_MY_ACCOUNT_TAB = 5; // MUST MATCH WHAT IS IN IPHONE
public static final int IPHONE_LIBRARY_MORE_TAB = 6;


// ANNOTATION TABS
public static final int IPHONE_ANNOTATION_BOOKMARK_TAB = 0;
public static final int IPHONE_ANNOTATION_HISTORY_TAB = 1;
public static final int IPHONE_ANNOTATION_NOTES_TAB = 2;

//*********************************************************

public static final int ANNOTATION_FILE_RENAMED_VERSION = 2;
/**
 * The current version is defined as the renamed-file version, 2. Advancing it means adding a new
 * constant and pointing this one at it.
 */
public static final int ANNOTATION_CURRENT_VERSION_NUMBER = ANNOTATION_FILE_RENAMED_VERSION;

//*********************************************************



public static final int ANNOTATION_TYPE_BASE = 1;
/**
 * The annotation kinds are 1 to 6, and none uses 0.
 */
public static final int ANNOTATION_TYPE_CATEGORY = 2;
public static final int ANNOTATION_TYPE_NOTE = 3;
public static final int ANNOTATION_TYPE_BOOKMARK = 4;
public static final int ANNOTATION_TYPE_HISTORY = 5;
public static final int ANNOTATION_TYPE_HIGHLIGHT = 6;

//*********************************************************

public static final int ACTION_UNKNOWN = 0;
public static final int ACTION_NONE = 1;
public static final int ACTION_HISTORY_BACK = 2;
public static final int ACTION_HISTORY_FORWARD = 3;
public static final int ACTION_OPEN_HISTORY = 4;
public static final int ACTION_OPEN_LIBRARY_QUICK_VIEW = 5;
public static final int ACTION_OPEN_LIBRARY = 6;
public static final int ACTION_OPEN_BROWSE_VIEW = 7;
public static final int ACTION_CHAPTER_FORWARD = 8;
public static final int ACTION_CHAPTER_BACKWARD = 9;
public static final int ACTION_BOOK_FORWARD = 10;
public static final int ACTION_BOOK_BACKWARD = 11;
public static final int ACTION_SPLIT_WINDOW_TOOLS = 12;
public static final int ACTION_SPLIT_WINDOW_NEXT_TOOL = 13;
public static final int ACTION_SPLIT_WINDOW_PREV_TOOL = 14;
public static final int ACTION_TOGGLE_VERSE_START_NEW_LINE = 15;
public static final int ACTION_TOGGLE_SPLIT_WIN_SYNC = 16;
public static final int ACTION_NEXT_SEARCH_HIT = 17;
public static final int ACTION_PREV_SEARCH_HIT = 18;
public static final int ACTION_OPEN_BOOKMARKS = 19;
public static final int ACTION_OPEN_NOTES = 20;
public static final int ACTION_OPEN_HIGHLIGHTS = 21;
public static final int ACTION_OPEN_ALL_ANNOTATIONS = 22;
public static final int ACTION_OPEN_TAGS = 23;
public static final int ACTION_TOGGLE_HIDE_ANNOTATIONS = 24;
public static final int ACTION_CLEAR_SEARCH_HITS = 25;
public static final int ACTION_OPEN_RESOURCE_GUIDE_FULL_SCREEN = 26;
public static final int ACTION_OPEN_RESOURCE_GUIDE = 27;
public static final int ACTION_OPEN_NOTES_IN_SPLIT_WINDOW = 28;
public static final int ACTION_OPEN_BOOK_IN_SPLIT_WINDOW = 29;
public static final int ACTION_TOGGLE_SCROLLING_METHOD = 30;
public static final int ACTION_CYCLE_NOTES_RESOURCE_GUIDE = 31;
public static final int ACTION_CYCLE_BOOK_NOTES = 32;
public static final int ACTION_CYCLE_BOOK_RESOURCE_GUIDE = 33;

/**
 * The second block of actions is 60 to 63, leaving 34 to 59 unassigned.
 */
public static final int ACTION_TOGGLE_DEBUG_FLAG = 60;
public static final int ACTION_TOGGLE_TOOLBAR = 61;
public static final int ACTION_OPEN_BOOK_RIBBONS = 62;
public static final int ACTION_OPEN_READING_PLANS = 63;


public static final int MAX_USER_ANNOTATION_ENTRY_POOL_SIZE = 30;
public static final int MAX_NUMBER_OFFSET_LINE_BREAKS = 5;


public static final int LIBRARY_MAX_RECENT_DOCS = 10;

/**
 * This continues the table ids 0 to 2 declared further down (Bible, book and media location), so 3
 * is the next in that sequence.
 */
public static final int CROSSREFERENCEGROUP_TABLE = 3;

/**
 * The search context bounds allow 2 to 200 words.
 */
public static final int MAX_mSearchContextInWords = 200;
public static final int MIN_mSearchContextInWords = 2;

/**
 * The value is 2^16, one past the largest unsigned 16-bit number. Adding it to an id such as 2813
 * gives 68349, which no longer fits in 16 bits.
 */
public static final int Footnote_DeprecatedDocIdAddValue = 65536;

public static final int AdvancedSearch_DeprecatedDocId = 2813;

public static final int MAX_STYLE_STACK_DEEPTH = 8;

// otDocHeader 1.2 format
public static final int SIZE_FULL_DOC_HEADER = 6746;
/**
 * The 1.2 header is 954 with a first half of 674, so 954 − 674 = 280 follow that first half.
 */
public static final int otDocHeader12_SIZE = 954;
public static final int otDocHeader12_SIZE_FirstHalf = 674;
public static final int otDocHeader12_SIZE_Signature01 = 4;
/**
 * The author and publisher fields are both 40, and the full title, 70, is twice the abbreviated
 * title's 35.
 */
public static final int SIZE_otDocHeader12_FullTitle = 70;
public static final int SIZE_otDocHeader12_Author = 40;
public static final int SIZE_otDocHeader12_Publisher = 40;

/**
 * The header extra kinds are 301 to 304, numbers that the color encodings and search syntax errors
 * also use.
 */
public static final int DOC_HEADER_12_EXTRA_IPHONE_VIDEO_FILE = 301;
public static final int DOC_HEADER_12_EXTRA_BLACKBERRY_VIDEO_FILE = 302;
public static final int DOC_HEADER_12_EXTRA_PRODUCT_ID = 303;
public static final int DOC_HEADER_12_EXTRA_DRM_POLICY = 304;

/**
 * The encodings are single bits 1, 2 and 4, so the next single bit would be 8.
 */
public static final int EncodingType_UTF_8 = 1;
public static final int EncodingType_UTF_16 = 2;
public static final int EncodingType_ISO_8859 = 4;

public static final int tDocHeader_SIZE = 78;

/**
 * These table ids run 0 to 2, and the cross-reference group table above takes 3.
 */
public static final int BIBLELOCATION_TABLE = 0;
public static final int BOOKLOCATION_TABLE = 1;
public static final int MEDIALOCATION_TABLE = 2;

public static final int otAdditionalInfo_SIZE = 84; // 0x54
public static final int SIZE_AdditionalInfo = 16;
public static final int SIZE_AdditionalInfo_InfoType = 40;
public static final int otAdditionalFileInfo_SIZE = 208;
public static final int SIZE_AdditionalFileInfo = 6;

public static final int otDocHeader12_RECORD_NUMBER = 0;
/**
 * This has the same value as RecordOffsetTableEntry_Size, 8, but the two are separate constants.
 * Changing one leaves the other at 8.
 */
public static final int otRecordLayout_SIZE = 8;


// ERROR CODES
public static final int XML_PARSE_ERROR_COULD_NOT_FIND_NEXT_TAG = 400;
public static final int XML_PARSE_ERROR_INCOMPLETE_ATTRIBUTE = 401;
public static final int XML_PARSE_ERROR_NO_END_TAG = 402;
public static final int XML_PARSE_ERROR_MISSMATCH_START_END_TAGS = 403;


/**
 * MIME kinds run consecutively from 0 to 14, and "none" is 0.
 */
public static final int MIME_TYPE_NONE = 0;
public static final int MIME_TYPE_ATOM_XML = 1;
public static final int MIME_TYPE_OTML_PDB = 2;
public static final int MIME_TYPE_TEXT_HTML = 3;
public static final int MIME_TYPE_IMG_PNG = 4;
public static final int MIME_TYPE_IMG_JPG = 5;
public static final int MIME_TYPE_PASSWORD = 6;
public static final int MIME_TYPE_ITUNES = 7;
public static final int MIME_TYPE_EMAIL = 8;
public static final int MIME_TYPE_TEXT_EXTERNAL_HTML = 9;
public static final int MIME_TYPE_ITUNES_IN_APP_PURCHASE = 10;
public static final int MIME_TYPE_IPHONE_MY_ACCOUNT = 11;
public static final int MIME_TYPE_OPTIONS_LIST = 12;
public static final int MIME_TYPE_MPEG = 13;
public static final int MIME_TYPE_QUICKTIME = 14;

public static final int otFont_FONTFACE_MAX_LENGTH = 120;

// UserCategory02
public static final int UserCategory02_Unknown = 0;
/**
 * The categories are single bits from 1 to 32768 (bits 0 to 15), with Unknown at 0. The top bit
 * fits an unsigned 16-bit field, but 32768 exceeds the largest Java short, 32767.
 */
public static final int UserCategory02_KjvStrongsLinks = 1;
public static final int UserCategory02_NasbStrongsLinks = 2;
public static final int UserCategory02_QuickReference = 4;
public static final int UserCategory02_Theology = 8;
public static final int UserCategory02_BibleStudyGuide = 16;
public static final int UserCategory02_ChristianFiction = 32;
public static final int UserCategory02_KjvStrongsDictionary = 64;
public static final int UserCategory02_NasbStrongsDictionary = 128;
public static final int UserCategory02_ChristianLiving = 256;
public static final int UserCategory02_ChurchAndPastoral = 512;
public static final int UserCategory02_HistoryAndCulture = 1024;
public static final int UserCategory02_Biographical = 2048;
public static final int UserCategory02_Prayer = 4096;
public static final int UserCategory02_ChildrenAndTeens = 8192;
public static final int UserCategory02_Apologetics = 16384;
public static final int UserCategory02_StrongsNumbers = 32768;

/**
 * The check states form a three-way scale from none (0) through some (1) to all (2).
 */
public static final int OT_CHECK_STATE_NONE_COMPLETE = 0;
public static final int OT_CHECK_STATE_SOME_COMPLETE = 1;
public static final int OT_CHECK_STATE_ALL_COMPLETE = 2;

/**
 * The image ids use every number from 100 to 208 once, declared out of order near the end, so the
 * next free id is 209.
 */
public static final int IMG_check = 100;
public static final int IMG_folder = 101;
public static final int IMG_heart = 102;
public static final int IMG_help = 103;
public static final int IMG_help2 = 104;
public static final int IMG_information = 105;
public static final int IMG_lightbulb = 106;
public static final int IMG_lightbulb_on = 107;
public static final int IMG_message = 108;
public static final int IMG_message_information = 109;
public static final int IMG_message_ok = 110;
public static final int IMG_message_warning = 111;
public static final int IMG_messages = 112;
public static final int IMG_note = 113;
public static final int IMG_note_information = 114;
public static final int IMG_note_new = 115;
public static final int IMG_note_ok = 116;
public static final int IMG_note_pinned = 117;
public static final int IMG_note_plain = 118;
public static final int IMG_note_view = 119;
public static final int IMG_note_warning = 120;
public static final int IMG_notebook = 121;
public static final int IMG_notebook2 = 122;
public static final int IMG_notebook3 = 123;
public static final int IMG_notebook_preferences = 124;
public static final int IMG_pin2_blue = 125;
public static final int IMG_pin2_green = 126;
public static final int IMG_pin2_orange = 127;
public static final int IMG_pin2_red = 128;
public static final int IMG_pin2_yellow = 129;
public static final int IMG_pin_blue = 130;
public static final int IMG_pin_green = 131;
public static final int IMG_pin_grey = 132;
public static final int IMG_pin_orange = 133;
public static final int IMG_pin_red = 134;
public static final int IMG_pin_yellow = 135;
public static final int IMG_sign_stop = 136;
public static final int IMG_sign_warning = 137;
public static final int IMG_sign_warning_harmful = 138;
public static final int IMG_sign_yield = 139;
public static final int IMG_signpost = 140;
public static final int IMG_signpost2 = 141;
public static final int IMG_signpost3 = 142;
public static final int IMG_star2_blue = 143;
public static final int IMG_star2_green = 144;
public static final int IMG_star2_grey = 145;
public static final int IMG_star2_red = 146;
public static final int IMG_star2_yellow = 147;
public static final int IMG_star_blue = 148;
public static final int IMG_star_green = 149;
public static final int IMG_star_grey = 150;
public static final int IMG_star_red = 151;
public static final int IMG_star_yellow = 152;
public static final int IMG_star_yellow_new = 153;
public static final int IMG_star_yellow_preferences = 154;
public static final int IMG_thought = 155;
public static final int IMG_ticket_blue = 156;
public static final int IMG_ticket_green = 157;
public static final int IMG_ticket_red = 158;
public static final int IMG_ticket_yellow = 159;
public static final int IMG_unknown = 160;
public static final int IMG_check_small = 161;
public static final int IMG_DEFAULT_BOOK_48x48 = 162;



public static final int IMG_CheckBox_Checked = 163;
public static final int IMG_CheckBox_UnChecked = 164;
public static final int IMG_bookmark_green = 165;
public static final int IMG_garbage = 166;
public static final int IMG_garbage_full = 167;
public static final int IMG_video_small = 168;
public static final int IMG_book_blue_open2 = 169;
public static final int IMG_books_blue = 170;
public static final int IMG_books = 171;
public static final int IMG_downloads = 172;
public static final int IMG_font = 173;
public static final int IMG_nav_plain_blue = 174;
public static final int IMG_ot = 175;
public static final int IMG_scroll2 = 176;
public static final int IMG_storetree = 177;
public static final int IMG_searchToolbar = 179;
public static final int IMG_UpDownSlider = 178;
public static final int IMG_Strongs = 180;
public static final int IMG_flash_yellow = 181;
public static final int IMG_thumb_up = 182;
public static final int IMG_nav_plain_green = 183;
public static final int IMG_businesspeople = 184;
public static final int IMG_nonprofit = 185;
public static final int IMG_cabinet_open = 186;

public static final int IMG_documents_exchange = 187;

public static final int IMG_dictionary = 188;
public static final int IMG_book_blue_open = 189;

public static final int IMG_add_16x16 = 191;
public static final int IMG_redo = 190;
public static final int IMG_first_aid_16x16 = 192;
public static final int IMG_flash_red_16x16 = 193;
public static final int IMG_flash_yellow_16x16 = 194;
public static final int IMG_nav_plain_gray = 195;
public static final int IMG_video_32x32 = 196;
public static final int IMG_video_gray_32x32 = 197;
public static final int IMG_CheckBox_Partial_Checked_brn = 200;

public static final int IMG_CheckBox_Checked_brn = 198;
public static final int IMG_CheckBox_UnChecked_brn = 199;

public static final int IMG_CheckBox_Checked_16x16 = 203;
public static final int IMG_CheckBox_UnChecked_16x16 = 204;
public static final int IMG_CheckBox_Partial_Checked_16x16 = 205;

public static final int IMG_DefaultCover_OT_Green = 206;

public static final int IMG_pause = 207;
public static final int IMG_play = 208;

/**
 * The two button images, declared last, take 201 and 202, which fill the gap between 200 and 203.
 */
public static final int IMG_TEButton_next = 201;
public static final int IMG_TEButton_done = 202;




//*********************************************************
// End OT Constants
//*********************************************************

}
