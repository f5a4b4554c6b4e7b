/*
 * Keeps the last used audio product id in a lazily created singleton, read once from the
 * LastAudioProduct preferences file when the instance is built and written back on every
 * setProduct.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.util.ActivityManager;

public class LastAudioProduct {

    private static LastAudioProduct ourInstance;
    protected static String file = "LastAudioProduct";
    protected static String key = "product";

    private long product;

    public static LastAudioProduct getInstance() {
        if (ourInstance == null) {
            ourInstance = new LastAudioProduct();
        }
        return ourInstance;
    }

    private LastAudioProduct() {
        try {
            SharedPreferences sp = getSharedPreferences();
            // With no main activity the preferences lookup returns null, this call throws, and the
            // catch leaves product at 0.
            product = sp.getLong(key, 0);
        } catch (Throwable t) {} //if we fail on this, we just don't recover state
    }

    private SharedPreferences getSharedPreferences() {
        Context mainActivity = null;
        if (ActivityManager.Instance() != null) {
            mainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        }
        if (mainActivity == null) {
            return null;
        }
        return mainActivity.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * apply writes asynchronously; without a main activity the null preferences throw and the new
     * value lives only in memory.
     */
    private void persist() {
        try {
            SharedPreferences sp = getSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, product);
            editor.apply();
        } catch (Throwable t) {/*Do nothing with it*/}
    }

    public long getProduct() {
        return product;
    }

    public void setProduct(long product) {
        this.product = product;
        persist();
    }

}
