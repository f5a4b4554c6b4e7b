/*
 * Holds the app's shared services in static LazyValue slots, each built by a
 * TableDefinitionFactory given its own number, and offers getters that fetch a slot's value and
 * cast it to the expected type; it also makes short hex ids.
 */
package unnamed;

import core.otFoundation.storage.IApplicationData;

import java.util.Locale;

public class AppServices extends ComparableObject {
    public static final LazyValue appDataSlot;
    public static final LazyValue bookSlot;
    public static final LazyValue networkSlot;
    public static final LazyValue readerSlot;
    public static final LazyValue settingsSlot;
    public static final LazyValue storageSlot;
    public static final LazyValue userSlot;

    static {
        // Each slot is filled through its factory; the getters below only cast what get() returns,
        // so a slot holding another type fails with ClassCastException at the call site.
        LazyValue lazyValue = new LazyValue(new TableDefinitionFactory(2));
        appDataSlot = lazyValue;
        bookSlot = new LazyValue(new TableDefinitionFactory(3));
        settingsSlot = new LazyValue(new TableDefinitionFactory(4));
        userSlot = new LazyValue(new TableDefinitionFactory(5));
        readerSlot = new LazyValue(new TableDefinitionFactory(6));
        storageSlot = new LazyValue(new TableDefinitionFactory(7));
        new LazyValue(new TableDefinitionFactory(8));
        networkSlot = new LazyValue(new TableDefinitionFactory(9));
    }

    public static StorageFolder getSettings() {
        return (StorageFolder) settingsSlot.get();
    }

    public static IApplicationData getAppData() {
        return (IApplicationData) appDataSlot.get();
    }

    /**
     * Formats the next id from LongValue.nextId as upper-case hex into a new MutableText buffer,
     * putting one 0 in front when the hex has a single digit: id 10 gives 0A, id 255 gives FF.
     */
    public static String createUniqueId() {
        MutableText one = new MutableText();
        String s = Long.toHexString(LongValue.nextId()).toUpperCase(Locale.ROOT);
        StringBuilder assetsStr = one.buffer;
        if (s.length() < 2) {
            assetsStr.append("0");
        }
        one.cachedString = null;
        assetsStr.append(s);
        return assetsStr.toString();
    }

    public static StorageFolder getBookData() {
        return (StorageFolder) AppServices.bookSlot.get();
    }

    public static StorageFolder getUserData() {
        return (StorageFolder) AppServices.readerSlot.get();
    }
}
