package quabevio.melvovio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Checks the network condition
     *
     * @param context a context
     * @return the active network's type, or -1 if there is none
     *
     * @see android.net.ConnectivityManager#TYPE_MOBILE
     * @see android.net.ConnectivityManager#TYPE_WIFI
     */
    public static int getNetworkType(Context context) {
        // -1 is returned for a null context, a missing connectivity service or no active network
        // alike, so callers cannot tell these cases apart.
        if (context == null) {
            return -1;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return -1;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if ( activeNetwork != null) {
            return activeNetwork.getType();
        } else {
            return -1;
        }
    }
}
