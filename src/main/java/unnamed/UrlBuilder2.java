package unnamed;

import core.otFoundation.device.otDevice;

public class UrlBuilder2 extends ComparableObject {

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Reading
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //---------------------------------------------------------------------------------------------------------------------------------
    public static String getReadingPlanImageUrl( int type, long readingPlanId ) {
        final String typeString;
        // Types 0 to 4 pick an image variant name, and any other type leaves the name empty. For
        // plan 57, type 2 gives 57_grid.jpg and type 7 gives 57_.jpg.
        switch( type ) {
            case 0: typeString = "hero"; break;
            case 1: typeString = "carousel"; break;
            case 2: typeString = "grid"; break;
            case 3: typeString = "list"; break;
            case 4: typeString = "portrait"; break;
            default: typeString = ""; break;
        }
        
        final String value = String.format("https://cdn.readingapp.example/images/reading_plans/%1$d_%2$s.jpg", readingPlanId, typeString );
        return value;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Store
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    //---------------------------------------------------------------------------------------------------------------------------------
    public static String getStoreCategoryUrl( long category ) {
        // Parts are joined with no separator, so category 12 gives the store path followed by
        // cat/12.
        final String value = UrlBuilder2.buildUrl( "www.", "readingapp.example", "/store/br5/app/json/store/", "cat/",String.format("%1$d",category));
        return value;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Sync
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
@SuppressWarnings("javadoc")
public static String getSyncStatusUrl( ) {
        String platformName = otDevice.getInstance().getPlatformName( );
        
        // The query is ? followed by device_id= and the platform name as returned; a platform name
        // Android gives ?device_id=Android.
        String argumentsString = String.format("%1$sdevice_id=%2$s","?",platformName);
        final String value = UrlBuilder2.buildUrl("sync.", "readingapp.example","/syncables/status.json", argumentsString);
        return value;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Subscription
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @SuppressWarnings("javadoc")
    public static String getSubscriptionUrl(long productId)
    {
        
        // Product id 42 gives the account path followed by /subscription/42.
        final String value = UrlBuilder2.buildUrl("www.", "readingapp.example","/store/br5/app/json/account", "/subscription/", String.format("%1$d", productId) );
        return value;
    }

    public static String buildUrl( String... parts ) {
        return OtString.joinVarargs( "", "https://", OtString.joinVarargs( "", parts ) );
    }
}
