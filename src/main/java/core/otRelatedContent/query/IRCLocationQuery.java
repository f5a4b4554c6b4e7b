package core.otRelatedContent.query;

/** Query set on a Bible location. */
public interface IRCLocationQuery extends IRCQuery {

    /** Gets the query location. */
    IRCQueryRanges GetLocation();

    /** Sets the query location. */
    boolean SetLocation(IRCQueryRanges location);

}
