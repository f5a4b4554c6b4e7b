/*
 * Builds a search preview for a text. A Search section always holds one full-library search item
 * for the text. A Lookup section of matching entities from the entity database follows only when
 * some are found. The sections are rebuilt on every call, and both the title and the subtitle are
 * empty.
 */
package core.otRelatedContent.items;

import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

public class RCFullSearchPreview extends ComparableObject implements IRCQuery {
    private String mText;

    public RCFullSearchPreview(String text) {
        this.mText = text;
    }

    @Override
    public ObjectArray GetSections(CancelToken token) {
        ObjectList2 sections = new ObjectList2(IRCSection.class);

        RCItemsSection section = new RCItemsSection("Search");
        section.Append(new RCFullSearchItem(this.mText));

        sections.addItem(section);

        ObjectArray entities = RCEntityDatabase.Instance().FindEntities(this.mText);

        // A null or empty entity result leaves out the Lookup section, so the returned array holds
        // one or two sections.
        if (entities != null && entities.length > 0) {
            RCItemsSection lookups = new RCItemsSection("Lookup");

            for (RCEntity entity : (Iterable<RCEntity>) entities) {
                lookups.Append(entity);
            }

            sections.addItem(lookups);
        }

        return sections.toTypedList();
    }

    @Override
    public String GetSubtitle() {
        return "";
    }

    @Override
    public String GetTitle() {
        return "";
    }
}
