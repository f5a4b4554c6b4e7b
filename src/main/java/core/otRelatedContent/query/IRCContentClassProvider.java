package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.ObjectArray;

/** Provider of content items by content class. */
public interface IRCContentClassProvider extends Listener {

    /** Gets items belonging to the specified content classes. */
    ObjectArray GetContent(ObjectArray contentClasses);

}
