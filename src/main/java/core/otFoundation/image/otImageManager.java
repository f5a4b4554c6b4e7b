/*
 * Caches images for the core in two parallel list pairs, one keyed by integer id and one by hash
 * text. In each pair, an item's index in the key list matches its image's index in the image list.
 * A few fixed ids map straight to bundled checkbox and button images, and other ids fall back to
 * the id cache. Each instance registers for the LowMemory notification when built and empties all
 * four lists when it arrives. Note icon ids and their record indices follow fixed numeric rules.
 */
package core.otFoundation.image;

import core.otFoundation.application.otNotificationCenter;

import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.IntValue;
import unnamed.MutableText;
import unnamed.StringUtil;

/**
 * otImageManager keeps images by id and by hash and clears them on low memory.
 */
public class otImageManager extends ComparableObject {

    /**
     * The IntValue at index i in mLoadedImgIds names the image at index i in mLoadedImgs, so both
     * lists must change together.
     */
    protected ElementList mLoadedImgs = new ElementList(); // otImage
    protected ElementList mLoadedImgIds = new ElementList(); // otIntValue

    /**
     * Parallel pair like the one above: each hash text sits at the same index as its image.
     */
    protected ElementList mImgHash = new ElementList(); // otString
    protected ElementList mImgsForHash = new ElementList(); // otImage

    /**
     * Appends to both lists so their indices stay aligned, and ignores a null hash or image. A
     * repeated hash is added again, but lookups return only the first match.
     */
    public void AddImageForHash_TransferOwnership(String hash, otImage img) {
        if (hash == null || img == null)
            return;
        MutableText t = new MutableText(hash);
        mImgHash.add(t);
        mImgsForHash.add(img);
    }

    /**
     * Empties all four lists together, so no key list is left pointing past its image list.
     */
    public void Clear() {
        this.mLoadedImgs.Clear();
        this.mLoadedImgIds.Clear();
        this.mImgHash.Clear();
        this.mImgsForHash.Clear();
    }

    /**
     * Id 113 is what GetNoteImageIdAtIndex gives for index 12, and
     * GetImgRecordIndexNumberForImageId maps it to record 14.
     */
    public int GetDefaultNoteIconId() {
        return 113;
    }

    /**
     * Scans in insertion order and returns the image for the first stored key whose
     * containsText(hash) test passes, or null when none does.
     */
    public otImage GetImageForHash(String hash) {
        int s = mImgHash.items.size();
        for (int i = 0; i < s; i++) {
            long idx = (long) i;

            MutableText key = ComparableObject.asType(mImgHash.getItem(idx), MutableText.class);
            if (key.containsText(hash)) {
                return (otImage) mImgsForHash.getItem(idx);
            }
        }
        return null;
    }

    /**
     * Example: 203 loads the approved checkbox image, while 150 hits the default branch and is
     * looked up in the id cache.
     */
    public otImage GetImageForId(int imageId) {
        otImage img = null;

        switch (imageId) {
        case 163:
        case 203:
            img = otImage.GetNamedImage(new MutableText("common/Approved_Checkbox.png"));
            break;
        case 164:
        case 204:
            img = otImage.GetNamedImage(new MutableText("common/Unselected_Checkbox.png"));
            break;
        case 201:
        case 202:
            img = otImage.GetNamedImage(new MutableText("mainScreen/reading_plans_button.png"));
            break;
        default:
            img = null;
            break;
        }

        // A fixed id whose named image cannot be created also falls back to the cache.
        if (img == null) {
            img = GetImageForIdFromCache(imageId);
        }

        return img;
    }

    /**
     * Scans the id list linearly, and the matching index picks the image from the parallel list.
     * An id not stored gives null.
     */
    public otImage GetImageForIdFromCache(int imageId) {
        int s = mLoadedImgIds.items.size();
        for (int i = 0; i < s; i++) {
            long idx = (long) i;

            IntValue id = (IntValue) mLoadedImgIds.getItem(idx);
            if (id.number == imageId) {
                return (otImage) mLoadedImgs.getItem(idx);
            }
        }
        return null;
    }

    /**
     * Index 0 gives 100 and any index n above 0 gives n + 101, so id 101 is skipped. For example,
     * index 1 gives 102 and index 59 gives 160.
     */
    public int GetNoteImageIdAtIndex(int idx) {
        return (idx == 0) ? 100 : idx + 101;
    }

    /**
     * Used with GetNoteImageIdAtIndex, indices 0 to 59 cover id 100 and ids 102 to 160.
     */
    public int GetNumberOfNoteIcons() {
        return 60;
    }

    static otImageManager mInstance;

    /**
     * The instance is created lazily on first call, and its constructor then registers it for
     * LowMemory.
     */
    public static otImageManager Instance() {
        if (mInstance == null) {
            mInstance = new otImageManager();
        }
        return mInstance;
    }

    public otImageManager() {
        // Registering here lets HandleNotification clear the caches when LowMemory is posted.
        otNotificationCenter.Instance().Register(this, "LowMemory");
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notificationName, ComparableObject data) {
        // Any other notification name goes to the base class handling.
        if (StringUtil.compare(notificationName, "LowMemory") == 0) {
            this.Clear();
        } else {
            super.HandleNotification(sender, notificationName, data);
        }
    }
    
    /**
     * Ids 100 to 208 map to record imageId - 99, apart from the 177/178 swap. For example, 113
     * gives 14 and 208 gives 109.
     */
    public int GetImgRecordIndexNumberForImageId( int imageId ) {
        
        switch ( imageId ) {
        case 100: return 1;
        case 101: return 2;
        case 102: return 3;
        case 103: return 4;
        case 104: return 5;
        case 105: return 6;
        case 106: return 7;
        case 107: return 8;
        case 108: return 9;
        case 109: return 10;
        case 110: return 11;
        case 111: return 12;
        case 112: return 13;
        case 113: return 14;
        case 114: return 15;
        case 115: return 16;
        case 116: return 17;
        case 117: return 18;
        case 118: return 19;
        case 119: return 20;
        case 120: return 21;
        case 121: return 22;
        case 122: return 23;
        case 123: return 24;
        case 124: return 25;
        case 125: return 26;
        case 126: return 27;
        case 127: return 28;
        case 128: return 29;
        case 129: return 30;
        case 130: return 31;
        case 131: return 32;
        case 132: return 33;
        case 133: return 34;
        case 134: return 35;
        case 135: return 36;
        case 136: return 37;
        case 137: return 38;
        case 138: return 39;
        case 139: return 40;
        case 140: return 41;
        case 141: return 42;
        case 142: return 43;
        case 143: return 44;
        case 144: return 45;
        case 145: return 46;
        case 146: return 47;
        case 147: return 48;
        case 148: return 49;
        case 149: return 50;
        case 150: return 51;
        case 151: return 52;
        case 152: return 53;
        case 153: return 54;
        case 154: return 55;
        case 155: return 56;
        case 156: return 57;
        case 157: return 58;
        case 158: return 59;
        case 159: return 60;
        case 160: return 61;
        case 161: return 62;
        case 162: return 63;
        case 163: return 64;
        case 164: return 65;
        case 165: return 66;
        case 166: return 67;
        case 167: return 68;
        case 168: return 69;
        case 169: return 70;
        case 170: return 71;
        case 171: return 72;
        case 172: return 73;
        case 173: return 74;
        case 174: return 75;
        case 175: return 76;
        case 176: return 77;
        // 177 and 178 map to swapped record indices
        case 177: return 79;
        case 178: return 78;
        case 179: return 80;
        case 180: return 81;
        case 181: return 82;
        case 182: return 83;
        case 183: return 84;
        case 184: return 85;
        case 185: return 86;
        case 186: return 87;
        case 187: return 88;
        case 188: return 89;
        case 189: return 90;
        case 190: return 91;
        case 191: return 92;
        case 192: return 93;
        case 193: return 94;
        case 194: return 95;
        case 195: return 96;
        case 196: return 97;
        case 197: return 98;
        case 198: return 99;
        case 199: return 100;
        case 200: return 101;
        case 201: return 102;
        case 202: return 103;
        case 203: return 104;
        case 204: return 105;
        case 205: return 106;
        case 206: return 107;
        case 207: return 108;
        case 208: return 109;
        // Ids below 100 or above 208 have no record.
        default:
            return 0;
        }
    }
    
    
    
}
