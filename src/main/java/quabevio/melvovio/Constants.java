/*
 * Holds compile-time constants shared across the app: two HTML format templates for an about
 * screen, a few numeric values, and nested interfaces that group string keys for bundles,
 * preferences, crash reports and URIs along with small integer codes. Interface fields are
 * implicitly public static final, so each nested interface works only as a namespace. Because
 * these are compile-time constants, Java inlines them into the classes that read them, so changing
 * a value means recompiling those callers. A key that has already been written to storage or saved
 * state must keep its text for that data to be found again.
 */
package quabevio.melvovio;

public class Constants {

    public static final String ABOUT_GENERIC = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html>  <head>      <meta name=\"viewport\" content=\"width=device-width, initial-scale=1;\">      <link rel=\"stylesheet\" href=\"file://%s/aboutCSS.css\" type=\"text/css\" />      <link href='http://fonts.googleapis.com/css?family=Bitter:400,700,400italic' rel='stylesheet' type='text/css'> </head>  <body background=\"file://%s/background.png\">    <div class=\"content\">      <div class=\"header\">         <div class=\"logo\">          <img src=\"file://%s/logo.png\" />          <h3 id=\"title\" class=\"logo-text\">Bible+&trade;</h3>        </div>         <div class=\"header\"></div>      </div>      <div class=\"verse-container\">        <p>We at Cedar Grove passionately believe that lives are changed by the love of God as we study and engage with His Word. We are committed to providing excellent Bible software and resources that enrich and encourage the study of the Bible.</p>        <p>Bible+ app for your daily reading and Bible study. Bible+ is available across all major platforms. Download the full app for free%s. <a href=\"http://cedargrove.example/bible-study-apps/\">The Bible Study App at CedarGrove.</a>        <p>The Bible+ Store has some of the world's best Bible study resources. Find the resources that are right for you in the Bible+ Store in this app or at our Web Store.</p>        <p>Join us in the Bible+ Community on <a href=\"http://www.facebook.com/CedarGroveApp\">Facebook</a>, <a href=\"http://twitter.com/CedarGroveApp\">Twitter</a> and <a href=\"https://plus.google.com/100000000000000000000/\">Google+</a> !</p>        <p>For help in solving any issues you can visit our <a href=\"https://cedargrove.example/help/\">Support page</a> and/or send us an email with the problem and the information below.</p>        <div class=\"clear\"></div>      </div>      <div class=\"footer\">";
    /**
     * Same layout with two %s slots, the stylesheet and background path prefixes, and with no logo
     * image or inserted text; it also ends inside the open footer div. String.format ignores extra
     * arguments, so the four used for the template above also work here, but fewer than two throws
     * MissingFormatArgumentException.
     */
    public static final String ABOUT_LIFEWAY = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html>  <head>      <meta name=\"viewport\" content=\"width=device-width, initial-scale=1;\">      <link rel=\"stylesheet\" href=\"file://%s/aboutCSS.css\" type=\"text/css\" />      <link href='http://fonts.googleapis.com/css?family=Bitter:400,700,400italic' rel='stylesheet' type='text/css'> </head>  <body background=\"file://%s/background.png\">    <div class=\"content\">      <div class=\"header\">         <div class=\"logo\">          <h3 id=\"title\" class=\"logo-text\">Bible+&trade;</h3>        </div>         <div class=\"header\"></div>      </div>      <div class=\"verse-container\">        <p>Published by Harbor Digital Powered by CedarGrove Bible+. </p> <p>Copyright (c) 1999, 2000, 2002,2003, 2009 by Holman Bible Publishers. Holman Christian Standard Bible(R) and HCSB(R) are federally registered trademarks of Holman Bible Publishers.</p> <p>The text of the Holman Christian Standard Bible may be quoted in any form (written, visual, electronic, or audio) up to and inclusive of two hundred fifty (250) verses without the written permission of the publisher, provided that the verses quoted do not account for more than 20 percent of the work in which they are quoted, and provided that a complete book of the Bible is not quoted.</p>        <p> For additional inquiries or permissions please visit <a href=\"http://www.harbordigital.example/permissions\">http://www.harbordigital.example/permissions</a>.</p>        <div class=\"clear\"></div>      </div>      <div class=\"footer\">";

    /**
     * Approximates (1 + sqrt(5)) / 2, about 1.6180339887, rounded to float precision.
     */
    public static final float GOLDEN_RATIO = 1.618034f;
    /**
     * Compile-time false, so any code guarded by this flag does not run while it stays false.
     */
    public static final boolean TRANSPARENCY_FIX = false;

    public static final double MAGIC_TABLET_SIZE = 6.0;

    public static final String ITEM_INDEX = "item-index";

    public interface StoreDetails {
        String IS_TABLET = "isTablet";
        String IS_DEFAULT_THEME = "isDefaultTheme";
        String PRODUCT_BUY_BUTTON_COLOR = "productBuyButtonColor";
    }

    public interface Services {
        String CRASH_KEY_LAST_ON_CREATE = "SERVICE_LAST_ON_CREATE";
    }

    public interface TextEngine {
    }

    public interface PreferenceKeys {
        String SYNC = "sync";
        String AUTO_SYNC = "sync-auto";
        String WIFI_SYNC = "sync-wifi";
    }

    /**
     * Integer codes for the kind of second pane, stored under KEY. UNKOWN (-1) lies outside the
     * valid range 0 to 3, so it can stand for "not set" when a value is read with a default.
     */
    public interface SecondPaneType {
        String KEY = "second-pane-type";
        int UNKOWN = -1;
        int SEARCH = 0;
        int MY_STUFF = 1;
        int LIBRARY = 2;
        int RESOURCE_GUIDE = 3;
    }

    /**
     * Keys for values passed in Bundles. Every string here is distinct, which matters because two
     * keys with the same text would overwrite each other in one Bundle. Spellings mix hyphens,
     * underscores and camel case, so callers should use these constants rather than retyping the
     * text.
     */
    public interface BundleKeys {
        String GENERIC_REBOOT = "generic-reboot";
        String GENERIC_KILL = "generic-kill";
        String RE_INIT_ANNOTATIONS_REBOOT = "reinit-annotations-reboot";
        String READING_TEMPLATE_RESCAN = "reading-template-rescan";
        String READING_PLAN_RESCAN = "reading-plan-rescan";
        String POPUP = "popup";
        String SYNC_FORCE_MANUAL = "sync-force-manual";
        String LIBRARY_RESCAN = "library-rescan";
        String VERSE_CHOOSER_STYLE = "verseChooserStyle";
        String VERSE_CHOOSER_SHADING = "verseChooserShading";
        String BOOK = "book";
        String CHAPTER = "chapter";
        String VERSE = "verse";
        String ARROW_DIRECTION = "arrow-direction";
        String TITLE = "Title";

        //MANAGED DATA -> DOCUMENT MODEL
        String DOCUMENT_ID = "document-id";
        String MANAGED_DATA_INDEX = "managed_data_index";
        String WINDOW_ID = "WindowID";
        String UID = "UID";
        String SCROLL_POSITION = "scroll-position";


        String RESOURCE_GUIDE_VISIBLE = "resource-guide-visible";
        String READING_TEMPLATE_ID = "reading-template-id";
        String READING_DAY_NUM = "reading-day-number";
        String SOURCE_WINDOW_ID = "SourceWindowID";

        String EXECUTE_HELP_COMMAND = "execute_help_command";
        String HELP_COMMAND = "help_command";
    }

    public interface VerseChooserStyle {
        String GRID = "grid";
        String LIST = "list";
    }

    /**
     * Four distinct integer codes, 1 through 4. None of them is 0, so a zero code never matches
     * any of them.
     */
    public interface Messages {

        int NORMAL_DRAW = 1;
        int QUICK_DRAW = 2;
        int UPDATE_MENU = 3;
        int FREE_BUFFERS = 4;
    }

    public interface Annotations {
        String ANNOTATIONS_CONTAINER_ID = "ANNOTATIONS_CONTAINER_ID";
        String PARENT = "ANNOTATIONS_FRAGMENT_PARENT";
    }

    /**
     * Scheme and host names grouped under URI. Every value is lower case except
     * displayedTemplates, so a case-sensitive equals against an incoming scheme or host has to
     * match that mixed case exactly.
     */
    public interface URI {

        public interface SCHEME {
            String MELVOVIO = "melvovio";
            String OT = "ot";
        }

        public interface HOST {
            String NOTIFICATIONS = "notifications";
            String MESSAGES = "messages";
            String BIBLE = "bible";
            String STORE = "store";
            String LOGIN = "login";
            String MYSTUFF = "mystuff";
            String DISPLAYED_TEMPLATES = "displayedTemplates";
            String DOWNLOAD_PLAN_TEMPLATE = "download-plan-template";
            String LOGIN_DOWNLOAD_PLAN_TEMPLATE = "login-download-plan-template";
        }
    }

    /**
     * Key names and timing for GCM registration data. REGISTRATION_EXPIRY_TIME_MS works out to
     * 1000 * 3600 * 24 * 7 = 604,800,000 ms. The product is computed in int arithmetic before it
     * is widened to long; it fits because it stays below 2,147,483,647, but a span longer than
     * about 24.8 days would overflow unless one factor were written as a long literal.
     */
    public interface GCM {
        /**
         * Substitute your own sender ID here.
         */
        String SENDER_ID = "YOUR_GCM_SENDER_ID";

        String PROPERTY_REG_ID = "registration-id";
        String PROPERTY_APP_VERSION = "app-version";
        String PROPERTY_ON_SERVER_EXPIRATION_TIME = "on-server-expiration-time";
        /**
         * One week
         */
        long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    }

    public interface Attributes {
        String LAST_TRANSACTION_SOURCE = "LAST_TRANSACTION_SOURCE";
        String IN_APP_PURCHASES = "IN_APP_PURCHASES";
    }

}
