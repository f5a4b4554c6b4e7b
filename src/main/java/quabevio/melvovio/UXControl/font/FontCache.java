/*
 * Loads typefaces from app assets by name and keeps each one in a static map, so later requests
 * for that name get the same Typeface object.
 */
package quabevio.melvovio.UXControl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(AssetManager assetManager, String typefaceName) {
        Typeface face = fontCache.get(typefaceName);

        if (face == null) {
            try {
                face = Typeface.createFromAsset(assetManager, typefaceName);
            } catch (Exception e) {
                // On a failed load nothing is cached, so the next call for the same name tries the
                // asset again.
                return null;
            }
            fontCache.put(typefaceName, face);
        }
        return face;
    }
}
