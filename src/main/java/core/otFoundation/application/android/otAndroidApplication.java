/*
 * Android side of otApplication: the build id and bundled product ids come from the injected
 * IAppIdProvider, and timestamps are formatted with java.text.DateFormat in the default locale and
 * time zone.
 */
package core.otFoundation.application.android;

import android.content.Context;

import core.otFoundation.application.otApplication;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.OtString;

public class otAndroidApplication extends otApplication {
    private final IAppIdProvider _appIdProvider;
    private final Context _context;
    private boolean logging = false;

    private final static String TAG = "otAndroidApplication";

    public otAndroidApplication(Context context, IAppIdProvider appIdProvider) {
        this._context = context;
        this._appIdProvider = appIdProvider;
    }

    @Override
    public OtString GetBuildIdentifier()
    {
        return new OtString(_appIdProvider.getBuildID());
    }

    @Override
    public ObjectArray GetBundledProductIds()
    {
        // Copies the provider's ids into a Long-typed list; a null list from the provider yields
        // an empty array rather than an error.
        ObjectList2 result = new ObjectList2(Long.class);

        List<Long> productIds = _appIdProvider.getBundledProductIds();
        if(productIds != null)
        {
            for (Long l : productIds)
            {
                result.addItem(l);
            }
        }

        return result.toTypedList();
    }

    @Override
    public OtString GetLocalizedDateStringFromUTCTimestamp(long secondsSinceEpoch, boolean shortVersion)
    {
        if(logging) {
            ConsoleLogger.logd(TAG, "GetLocalizedDateStringFromUTCTimestamp");
        }

        double time = secondsSinceEpoch;
        int jodaStyle = shortVersion ? DateFormat.SHORT : DateFormat.LONG;
        // Seconds are multiplied by 1000 because Date takes milliseconds; for example, 86400
        // becomes Date(86400000), one day after the epoch, which is then rendered as a date only,
        // in SHORT or LONG style.
        String date = DateFormat.getDateInstance(jodaStyle).format(new Date((long)time * 1000));
        return new OtString(date);
    }

    @Override
    public OtString GetLocalizedTimeStringFromUTCTimestamp(long secondsSinceEpoch, boolean useFull)
    {
        if(logging) {
            ConsoleLogger.logd(TAG, "GetLocalizedTimeStringFromUTCTimestamp");
        }
        double time = secondsSinceEpoch;
        int jodaStyle = useFull ? DateFormat.SHORT : DateFormat.LONG;
        // Uses the same seconds-to-milliseconds conversion as above, but getTimeInstance renders
        // only the time of day.
        String date = DateFormat.getTimeInstance(jodaStyle).format(new Date((long)time * 1000));
        return new OtString(date);
    }

}
