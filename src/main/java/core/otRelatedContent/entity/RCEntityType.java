/*
 * Describes one kind of related-content entity (person, place, thing, event or topic) by a numeric
 * id, a text id, localized singular and plural titles and an icon. The two ids convert both ways
 * through fixed tables, and InitFromIntId fills the fields from the numeric id. TypeForIdentifier
 * keeps created types in a static list, so repeated lookups of an id return the same instance
 * until ClearCache empties the list.
 */
package core.otRelatedContent.entity;

import core.otFoundation.image.otImage;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.MutableText;
import unnamed.StringResources;

public class RCEntityType extends ComparableObject {

    /**
     * Created on first use by TypeForIdentifier and shared by all of its callers. ClearCache
     * empties it but keeps the list object.
     */
    public static ElementList types;

    protected MutableText mIdentifier;
    protected MutableText mTitle;
    protected MutableText mPluralTitle;
    protected otImage mIcon;
    protected int mIntIdentifier;

    public RCEntityType(String captionIdentifier) {
        InitFromIntId(EntityTypeIntIdFromCharId(captionIdentifier));
    }

    public RCEntityType(int numericIdentifier) {
        InitFromIntId(numericIdentifier);
    }

    /**
     * Maps a text id to its numeric id: event is 4 and topic is 5. Any other string, including
     * null, gives 0. The == test catches the identical literal, and StringUtils.equals covers
     * equal text and null.
     */
    public static int EntityTypeIntIdFromCharId(String captionIdentifier) {
        int id = 0;
        if (("person" == captionIdentifier) || (StringUtils.equals("person", captionIdentifier))) {
            id = 1;
        } else if (("place" == captionIdentifier) || (StringUtils.equals("place", captionIdentifier))) {
            id = 2;
        } else if (("thing" == captionIdentifier) || (StringUtils.equals("thing", captionIdentifier))) {
            id = 3;
        } else if (("topic" == captionIdentifier) || (StringUtils.equals("topic", captionIdentifier))) {
            id = 5;
        } else if (("event" == captionIdentifier) || (StringUtils.equals("event", captionIdentifier))) {
            id = 4;
        }
        return id;
    }

    /**
     * The reverse of EntityTypeCharIdFromIntId's mapping. Ids outside 1 to 5, such as 0, give
     * "unknown".
     */
    public static String EntityTypeCharIdFromIntId(int numericIdentifier) {
        String id = "unknown";
        switch (numericIdentifier) {
            case 1:
                id = "person";
                break;
            case 2:
                id = "place";
                break;
            case 3:
                id = "thing";
                break;
            case 5:
                id = "topic";
                break;
            case 4:
                id = "event";
                break;
        }
        return id;
    }

    /**
     * Resets both ids and the titles, then loads the localized titles by resource key. Thing and
     * topic share topic_icon.png, and event uses time.png. For an unknown id the titles stay empty
     * and mIcon keeps its previous value.
     */
    public void InitFromIntId(int numericIdentifier) {
        mIdentifier = new MutableText(EntityTypeCharIdFromIntId(numericIdentifier));
        mIntIdentifier = numericIdentifier;
        mTitle = new MutableText();
        mPluralTitle = new MutableText();
        MutableText iconName = new MutableText();
        switch (numericIdentifier) {
            case 1:
                mTitle.replaceWith(StringResources.localizer.getStringResource("rg_person"));
                mPluralTitle.replaceWith(StringResources.localizer.getStringResource("rg_people"));
                iconName.appendString("people_icon.png");
                mIcon = otImage.GetNamedImage(iconName);
                break;
            case 2:
                mTitle.replaceWith(StringResources.localizer.getStringResource("rg_place"));
                mPluralTitle.replaceWith(StringResources.localizer.getStringResource("rg_places"));
                iconName.appendString("places_icon.png");
                mIcon = otImage.GetNamedImage(iconName);
                break;
            case 3:
                mTitle.replaceWith(StringResources.localizer.getStringResource("rg_thing"));
                mPluralTitle.replaceWith(StringResources.localizer.getStringResource("rg_things"));
                iconName.appendString("topic_icon.png");
                mIcon = otImage.GetNamedImage(iconName);
                break;
            case 5:
                mTitle.replaceWith(StringResources.localizer.getStringResource("rg_topic"));
                mPluralTitle.replaceWith(StringResources.localizer.getStringResource("rg_topics"));
                iconName.appendString("topic_icon.png");
                mIcon = otImage.GetNamedImage(iconName);
                break;
            case 4:
                mTitle.replaceWith(StringResources.localizer.getStringResource("rg_event"));
                mPluralTitle.replaceWith(StringResources.localizer.getStringResource("rg_events"));
                mIcon = otImage.GetNamedImage(new MutableText("time.png"));
                break;
        }
    }

    public static void ClearCache() {
        if (types != null) {
            types.Clear();
        }
    }

    /**
     * Scans the list in order and returns the instance whose numeric id matches. Otherwise it
     * builds, stores and returns a new one. An unknown id such as 0 is cached too, as an "unknown"
     * type.
     */
    public static RCEntityType TypeForIdentifier(int numericIdentifier) {
        if (types == null) {
            types = new ElementList();
        }
        int count = types.items.size();
        for (int n = 0; n < count; n++) {
            RCEntityType type = (RCEntityType) types.getItem(n);
            if (type.GetIntIdentifier() == numericIdentifier) {
                return type;
            }
        }
        RCEntityType type = new RCEntityType(numericIdentifier);
        types.add(type);
        return type;
    }

    /**
     * The getters return the stored objects themselves, so a caller's change to them shows in the
     * shared cached type.
     */
    public MutableText GetCharIdentifier() {
        return mIdentifier;
    }

    public otImage GetIcon() {
        return mIcon;
    }

    public int GetIntIdentifier() {
        return mIntIdentifier;
    }

    public MutableText GetPluralTitle() {
        return mPluralTitle;
    }

    public MutableText GetTitle() {
        return mTitle;
    }

}
