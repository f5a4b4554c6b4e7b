/*
 * Helpers for library screens. They join author names into one comma-separated label, pass loader
 * id generation to LoaderCallbacksUtil, and open the audio download screen inside a dialog
 * activity while logging an analytics event.
 */
package quabevio.melvovio.fragments.library.util;

import android.content.Context;
import android.os.Bundle;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.audio.AudioDownloadFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil;

import core.otFoundation.analytics.AnalyticsParam;

import java.util.List;

import unnamed.NamedEntity;
import unnamed.ObjectArray;

public class LibraryUtil {
    public static final String SORT = "sort";

    /**
     * Joins names with ", " and no trailing separator: ["A", "B"] gives "A, B", one name gives
     * just that name, and an empty list gives "".
     */
    public static String createAuthorLabel( List<String> stringList ) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            builder.append( stringList.get( i ) );
            if(i < ( stringList.size() - 1 )) {
                builder.append( ", " );
            }
        }
        return builder.toString();
    }

    /**
     * Same join over an ObjectArray, reading its length field and casting each element to
     * NamedEntity to take its name.
     */
    public static String createAuthorLabel(ObjectArray stringList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stringList.length; i++) {
            builder.append(((NamedEntity) stringList.elements[i]).GetName());
            if(i < (stringList.length - 1)) {
                builder.append( ", " );
            }
        }
        return builder.toString();
    }

    public static int generateID() {
        return LoaderCallbacksUtil.generateID();
    }

    public static void launchAudioDownloadFragment(Context context, long productId) {
        Bundle args = new Bundle();
        // The arguments handed to DialogActivity are the dialog_fragment_container id under
        // FragmentTargetContainers.TargetKey and the product id under "ProductID".
        args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
        args.putLong( "ProductID", productId);
        DialogActivity.launch(context, AudioDownloadFragment.class, args);
        // Logged after the launch call, under category "library", with the product id as its only
        // parameter.
        AnalyticsDelegate.Companion.logEvent("library",
                "open_audio_downloads",
                new AnalyticsParam[]{new AnalyticsParam("product_id", productId)});
    }
}
