/*
 * Static wrappers for Android platform calls. Most set one named boolean or list parameter on a
 * MediaParser; the others read the SDK extension version, create a resources loader or provider,
 * make a memory-backed file descriptor, and fetch past process exit reasons. Each method is a
 * single call with fixed arguments and no version check of its own, so callers must make sure the
 * running platform provides that API.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.res.loader.ResourcesLoader;
import android.content.res.loader.ResourcesProvider;
import android.media.MediaParser;
import android.os.ParcelFileDescriptor;
import android.os.ext.SdkExtensions;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaParserCompat
{
    /** @see MediaParser#setParameter(String, Object) */
    public static void enableDummySeekMap(MediaParser mediaParser)
    {
        // The parameter key string is passed exactly as written, together with the value true.
        mediaParser.setParameter("android.media.mediaparser.exposeDummySeekMap", true);
    }

    /**
     * @see
     *     MediaParser#setParameter(String, Object)
     */
    public static void enableChunkIndexFormat(MediaParser mediaParser)
    {
        mediaParser.setParameter("android.media.mediaParser.exposeChunkIndexAsMediaFormat", true);
    }

    /**
     * @see
     *     MediaParser#setParameter(String, Object)
     */
    public static void enableInBandCaptionOverride(MediaParser mediaParser)
    {
        // Sets the named caption-override parameter to true on this parser only.
        mediaParser.setParameter(
                "android.media.mediaParser.overrideInBandCaptionDeclarations", /* value= */ true);
    }

    /**
     * @see
     *     MediaParser#setParameter(String, Object)
     */
    public static void enableSupplementalData(MediaParser mediaParser)
    {
        mediaParser.setParameter("android.media.mediaparser.includeSupplementalData", /* value= */ true);
    }

    /** @see SdkExtensions#getExtensionVersion(int) */
    public static int sdkExtensionVersion() {
        // 30 is the SDK level whose extension version is read.
        return SdkExtensions.getExtensionVersion(30);
    }

    /** @see ResourcesLoader#ResourcesLoader() */
    public static ResourcesLoader newResourcesLoader() {
        return new ResourcesLoader();
    }

    /** @see ResourcesProvider#loadFromTable(ParcelFileDescriptor, FileDescriptor) */
    public static ResourcesProvider loadResourcesProvider(ParcelFileDescriptor resources)
            throws IOException {
        // Passes null as the second argument of loadFromTable. An I/O failure from the platform
        // propagates to the caller as IOException.
        return ResourcesProvider.loadFromTable(resources, null);
    }

    /** @see Os#memfd_create(String, int) */
    public static FileDescriptor createTempMemfd() throws ErrnoException {
        // memfd_create makes an anonymous memory-backed file, so "temp.arsc" is only a label and
        // no file appears on disk. Flags are 0.
        return Os.memfd_create("temp.arsc", 0);
    }

    /** @see ActivityManager#getHistoricalProcessExitReasons(String, int, int) */
    public static List getProcessExitReasons(ActivityManager am) {
        // A null package name selects the calling app's own package, and a pid of 0 and a maximum
        // of 0 return records for all processes with no count limit.
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void placeholder() {
        // Intentionally empty
    }

    /** @see MediaParser#setParameter(String, Object) */
    public static void disableMatroskaCuesSeeking(MediaParser mediaParser)
    {
        mediaParser.setParameter("android.media.mediaparser.matroska.disableCuesSeeking", true);
    }

    /**
     * @see
     *     MediaParser#setParameter(String, Object)
     */
    public static void setCaptionFormats(
            MediaParser mediaParser, ArrayList captionFormats)
    {
        // The list is handed to the parser as the parameter value unchanged.
        mediaParser.setParameter("android.media.mediaParser.exposeCaptionFormats", /* value= */ captionFormats);
    }

}
