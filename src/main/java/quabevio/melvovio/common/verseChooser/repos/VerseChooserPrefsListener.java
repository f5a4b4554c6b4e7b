/*
 * Listens for SharedPreferences changes and hands each one to one of two verse chooser callbacks,
 * together with the prefs and ProducerScope captured at construction. The two constructors take
 * the same arguments in opposite order, and that order alone fixes kind.
 */
package quabevio.melvovio.common.verseChooser.repos;

import android.content.SharedPreferences;

import kotlinx.coroutines.channels.ProducerScope;

final public class VerseChooserPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    // 0 forwards to the grid listener, anything else to the shaded listener
    final public int kind;
    final public SharedPreferences prefs;
    final public ProducerScope scope;

    /**
     * Putting prefs first gives kind 0, so changes go to the grid callback.
     */
    public VerseChooserPrefsListener(final SharedPreferences prefs, final ProducerScope scope)
    {
        this.kind = 0;
        this.prefs = prefs;
        this.scope = scope;
    }

    /**
     * Putting the scope first gives kind 1, so changes go to the shaded callback.
     */
    public VerseChooserPrefsListener(final ProducerScope scope, final SharedPreferences prefs)
    {
        this.kind = 1;
        this.scope = scope;
        this.prefs = prefs;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
    {
        switch (kind)
        {
            case 0:
                // Both the captured prefs and the instance from the callback are passed along,
                // with the changed key.
                VerseChooserRepo$isGrid$1.onPreferenceChanged(prefs, scope, sp, key);
                return;
            default:
                VerseChooserRepo$isShaded$1.onPreferenceChanged(prefs, scope, sp, key);
                return;
        }
    }
}
