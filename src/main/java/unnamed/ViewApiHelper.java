/*
 * Static wrappers that forward to Android view translation and ContentInfo builder APIs. Callers
 * use them to build a translation request for a view's text, read the translated text back, and
 * build or copy a ContentInfo.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationCallback;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

public abstract class ViewApiHelper
{
    /**
     * Reads the value under the android:text key, the same key setTranslationText writes, so
     * request and response line up.
     */
    public static TranslationResponseValue getTranslatedText(ViewTranslationResponse getValue) {
        return getValue.getValue("android:text");
    }

    /**
     * The view's autofill id identifies which view the request is for, and the flags go to the
     * builder unchanged.
     */
    public static ViewTranslationRequest.Builder newTranslationRequestBuilder(AutofillId forView, long flags) {
        return new ViewTranslationRequest.Builder(forView, flags);
    }

    public static void clearState() {
    }

    public static void setTranslationText(ViewTranslationRequest.Builder setValue, TranslationRequestValue forText) {
        setValue.setValue("android:text", forText);
    }

    public static void reset() {
    }

    /**
     * Unchecked cast, so an object that is not a ViewTranslationCallback throws
     * ClassCastException.
     */
    public static ViewTranslationCallback toTranslationCallback(Object viewTranslationCallback) {
        return (ViewTranslationCallback) viewTranslationCallback;
    }

    /**
     * Each ContentInfo setter changes the builder in place and returns nothing, so several can be
     * applied to one builder before it is built.
     */
    public static void setFlags(ContentInfo.Builder flags, int extras) {
        flags.setFlags(extras);
    }

    public static void setSource(ContentInfo.Builder source, int extras) {
        source.setSource(extras);
    }

    public static void setClip(ContentInfo.Builder clip, ClipData extras) {
        clip.setClip(extras);
    }

    public static void setLinkUri(ContentInfo.Builder linkUri, Uri extras) {
        linkUri.setLinkUri(extras);
    }

    public static void setExtras(ContentInfo.Builder extras, Bundle extras2) {
        extras.setExtras(extras2);
    }

    /**
     * Starts a builder filled from an existing ContentInfo, so only the changed fields need
     * setting.
     */
    public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

    /**
     * The clip and source are required up front, while the flags, link URI and extras are optional
     * setters.
     */
    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

}
