/*
 * Wraps an Android Bitmap as an otImage that can be built from encoded bytes, an image name, a
 * blank size, or an existing Bitmap. The name constructor first checks a static cache keyed by the
 * name's hash, then falls back to bitmapFromName, which tries bundled assets, the settings folder,
 * a drawable resource and the install folder, in that order. GetDrawPrimitives lazily builds an
 * AndroidDrawPrimitives whose double buffer is this same bitmap, so drawing through it writes
 * straight into the image.
 */
package quabevio.melvovio.bridge.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.Log;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.ActivityManager;

import core.otFoundation.image.otImage;

import unnamed.GlyphRenderer;
import unnamed.AppServices;
import unnamed.MutableText;

/**
 * AndroidImage represents a bitmap on which all drawing primitives have been implemented.
 */
public class AndroidImage extends otImage {
    /**
     * Name cache keyed by MutableText.GetHash(0L) of the image name; read by the name constructor
     * and emptied by clearCache.
     */
    private static final LongSparseArray<Bitmap> map = new LongSparseArray<>();
    /**
     * Maps hashed asset names to drawable resource IDs; filled once in the static block and used
     * only as the resource fallback in bitmapFromName.
     */
    private static final LongSparseArray<Integer> resource_lookup_map = new LongSparseArray<Integer>();
    /**
     * Null when decoding or allocation failed; GetDrawPrimitives then returns null.
     */
    private Bitmap mOffscreenBitmap;
    private AndroidDrawPrimitives mDrawPrimitives = null;

    /**
     * The raw bytes and their count are kept as source data; only the first bytes entries, from
     * offset 0, are decoded. Catching Throwable also covers OutOfMemoryError, which leaves the
     * bitmap null.
     */
    public AndroidImage(byte[] imageBits, int bytes) {
        super();
        mSourceData = imageBits;
        mSourceDataLen = bytes;
        try {
            mOffscreenBitmap = BitmapFactory.decodeByteArray(imageBits, 0, bytes);
        } catch (Throwable t) {
            t.printStackTrace();
            mOffscreenBitmap = null;
        }
    }

    /**
     * Constructor that accepts the name of the image (can be a file or resource name)
     *
     * @param imageName name of the image to open
     */
    public AndroidImage(String imageName) {
        // Same hash function as resource_lookup_map, so identical names give identical keys.
        final long key = new MutableText(imageName).GetHash(0L);

        mOffscreenBitmap = map.get(key);

        /* Didn't find it in the cache? Try to load it... */
        if (mOffscreenBitmap == null) {
            mOffscreenBitmap = AndroidImage.bitmapFromName(imageName);
        }
    }

    /**
     * If rhs is an AndroidImage, its bitmap is recycled before the new one is allocated, so rhs
     * must not be drawn afterwards. ARGB_4444 uses 2 bytes per pixel: 100 x 50 takes 10,000 bytes.
     */
    public AndroidImage(int width, int height, otImage rhs) {
        super();

        if (rhs != null) {
            if (rhs instanceof AndroidImage) {
                AndroidImage img = (AndroidImage) rhs;
                final Bitmap bitmap = img.GetBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        try {
            mOffscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        } catch (Throwable t) {
            t.printStackTrace();
            mOffscreenBitmap = null;
        }
    }

    /**
     * The given Bitmap is stored by reference, with no copy.
     */
    public AndroidImage(final Bitmap inBitmap) {
        super();
        mOffscreenBitmap = inBitmap;
    }

    public Bitmap GetBitmap() {
        return mOffscreenBitmap;
    }

    static {

        // A name that appears twice only overwrites its earlier entry with the same ID.
        resource_lookup_map.put(new MutableText("resource_guide_tags_icon.png").GetHash(0L), R.drawable.my_stuff_tags_icon);
        resource_lookup_map.put(new MutableText("people_icon.png").GetHash(0L), R.drawable.rg_people_icon);
        resource_lookup_map.put(new MutableText("places_icon.png").GetHash(0L), R.drawable.rg_places_icon);
        resource_lookup_map.put(new MutableText("topic_icon.png").GetHash(0L), R.drawable.rg_topics_icon);
        resource_lookup_map.put(new MutableText("time.png").GetHash(0L), R.drawable.time);
        resource_lookup_map.put(new MutableText("cross_references_icon.png").GetHash(0L), R.drawable.rg_related_verses_icon);
        resource_lookup_map.put(new MutableText("dot.png").GetHash(0L), R.drawable.dot);
        resource_lookup_map.put(new MutableText("map.png").GetHash(0L), R.drawable.rg_maps_icon);
        resource_lookup_map.put(new MutableText("store/learning_icon.png").GetHash(0L), R.drawable.rg_learn_icon);
        resource_lookup_map.put(new MutableText("resource_guide_tags_icon.png").GetHash(0L), R.drawable.my_stuff_tags_icon);
        resource_lookup_map.put(new MutableText("rc_Note_Icon.png").GetHash(0L), R.drawable.my_stuff_notes_icon);

    }
    
    @Override
    public GlyphRenderer GetDrawPrimitives() {

        // The primitives are created once and bound to mOffscreenBitmap, so their GetGraphics
        // returns a canvas over this image.
        if (mDrawPrimitives == null && mOffscreenBitmap != null) {
            mDrawPrimitives = new AndroidDrawPrimitives();
            mDrawPrimitives.SetDoubleBuffer(mOffscreenBitmap);
        }

        return mDrawPrimitives;
    }

    @Override
    public int GetHeight() {
        return mOffscreenBitmap.getHeight();
    }

    @Override
    public int GetWidth() {
        return mOffscreenBitmap.getWidth();
    }

    public boolean IsImage() {
        return true;
    }

    public boolean IsLayer() {
        return false;
    }

    @Override
    public boolean IsMutable() {
        return mOffscreenBitmap.isMutable();
    }
    
    /**
     * Returns null when every source fails or when ActivityManager has no instance.
     */
    public static Bitmap bitmapFromName(String imageName) {
    	Bitmap bitmap = null;
        
        if (ActivityManager.Instance() != null) {
            Context context = ActivityManager.Instance().GetParent();

            try {
                final String pathname = "bundled/engine/icons/" + imageName;
                // Any failure here, such as a missing asset, is swallowed so the next source is
                // tried.
                bitmap = BitmapFactory.decodeStream(context.getAssets().open(pathname));
            } catch (Throwable t) {
                // Shh...
            }

            if (bitmap == null) {
                final String settings = AppServices.getSettings().getPath();
                bitmap = BitmapFactory.decodeFile(settings + "/" + imageName);
            }

            if (bitmap == null) {
                // See if we have a resource to use instead
                 final long key = new MutableText(imageName).GetHash(0L);

                try {
                    // An unknown name makes get return null, and unboxing it to int throws; the
                    // catch below turns that into a fall-through to the install folder.
                    int resourceID = resource_lookup_map.get(key);
                    Drawable drawable = ActivityManager.Instance().GetAsQuabeVioMainActivity().getDrawable(resourceID);

                    // A vector drawable has no bitmap of its own, so it is rasterized at its
                    // intrinsic size into a new ARGB_8888 bitmap.
                    if (drawable instanceof VectorDrawable) {
                        // Vector Drawable
                        Bitmap temp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(temp);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                        bitmap = temp;
                    } else if (drawable instanceof BitmapDrawable)
                        bitmap = ((BitmapDrawable)drawable).getBitmap();
                } catch (Throwable t) {
                    // @TODO discover better ways to handle this
                }
            }

            if (bitmap == null)
                bitmap = BitmapFactory.decodeFile(AppServices.getAppData().GetInstallFolder() + "/engine/icons/" + imageName);

            if (bitmap == null)
                Log.w("AndroidImage", "Failed to create bitmap from asset or file path: \"" + imageName + "\"");

        } else {
            // No context is available, so the name is logged together with an exception to capture
            // the stack, and null is returned.
            CrashlyticsDelegate.Companion.log("Context is null, path: " + imageName);
            CrashlyticsDelegate.Companion.logException(new Exception());
        }
        
        return bitmap;
    }

    /**
     * Clears only the name cache. The resource ID table stays filled.
     */
    static public void clearCache() {
        map.clear();
    }
}
