package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.ObjectArray;

/** Provider of ordered collections of Related Content query sections. */
public interface IRCQueryProvider extends Listener {

    /** Gets the lookup section. */
    IRCQuerySection GetLookupSection();

    /** Gets the nth section. */
    IRCQuerySection GetSection(int section);

    /** Gets all sections. */
    ObjectArray GetSections();

}
