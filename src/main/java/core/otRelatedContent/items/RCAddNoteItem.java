/*
 * Builds "add note" entries for related content and turns them into annotations. The three static
 * Make overloads choose a subclass by input (a verse location, free text or an entity), and each
 * constructor stores a localized title built by MakeTitle. CreateAnnotation is the action step.
 * The location variant adds a verse highlight. The text and entity variants create an annotation
 * named after their input and link it to the existing user tags that match; when none match, they
 * create one new tag and link it. All variants reach annotations through the AnnotationManager
 * singleton.
 */
package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;
import core.otRelatedContent.entity.RCEntity;

import java.util.ArrayList;

import unnamed.AnnotationManager;
import unnamed.Annotation;
import unnamed.ComparableObject;
import unnamed.ElementList;
import unnamed.LongValue;
import unnamed.ManagedDataContext;
import unnamed.ManagedDataListCache;
import unnamed.MutableText;
import unnamed.ObjectArray;
import unnamed.OtString;
import unnamed.SelectQuery;
import unnamed.StringResources;
import unnamed.UserTagsTable;
import unnamed.WhereClause;

public abstract class RCAddNoteItem extends ComparableObject implements IRCItem {
    /**
     * The title shown to the user; the constructor sets it once and GetTitle returns it unchanged.
     */
    protected String mTitle;

    public RCAddNoteItem(String title) {
        this.mTitle = title;
    }

    public static RCAddNoteItem Make(otVerseLocation location) {
        return new LocationNoteItem(location);
    }

    /**
     * Fills the named placeholder of the localized "add note on" string resource with the given
     * text; every subclass constructor builds its title here.
     */
    public static String MakeTitle(String text) {
        return OtString.formatNamedToString(StringResources.localizer.getStringResource("rg_add_note_on_quot_XSX_quot"), text);
    }

    public static RCAddNoteItem Make(String text) {
        return new TextNoteItem(text);
    }

    public static RCAddNoteItem Make(RCEntity entity) {
        return new EntityNoteItem(entity);
    }

    public abstract Annotation CreateAnnotation();

    @Override
    public String GetSubtitle() {
        return null;
    }

    @Override
    public String GetTitle() {
        return this.mTitle;
    }

    public static class EntityNoteItem extends RCAddNoteItem {
        private RCEntity _entity;

        public EntityNoteItem(RCEntity entity) {
            // The title is built from the entity's title before the entity is stored, so a null
            // entity throws here.
            super(MakeTitle(entity.GetTitle()));

            this._entity = entity;
        }

        @Override
        public Annotation CreateAnnotation() {
            OtString name = new OtString(this._entity.GetTitle());

            AnnotationManager manager = AnnotationManager.getInstance();

            Annotation annotation = manager.createAnnotation(name, 1L);
            // Tags already associated with this entity are looked up first, so repeated notes on
            // the same entity reuse them instead of adding more tags.
            ObjectArray entities = manager.findTagsByEntity(this._entity);

            if (entities.length > 0) {
                for (UserTagsTable table : (Iterable<UserTagsTable>) entities) {
                    annotation.linkHighlight(table);
                }
            } else {
                // When no tag matches, a new tag named after the entity is created, given the
                // entity's identifier in its entity_identifier column, saved and then linked, so a
                // later findTagsByEntity call can find it.
                UserTagsTable tag = manager.createTag(name);
                tag.putStringAtColumnNamed("entity_identifier", new OtString(this._entity.GetIdentifier()));
                tag.Save();

                annotation.linkHighlight(tag);
            }

            return annotation;
        }
    }


    public static class LocationNoteItem extends RCAddNoteItem {
        private otVerseLocation _location;

        public LocationNoteItem(otVerseLocation location) {
            super(MakeTitle(location.toOtString(false).value));

            this._location = location;
        }

        @Override
        public Annotation CreateAnnotation() {
            // The same location is passed as both start and end, so the highlight covers exactly
            // that one location.
            return AnnotationManager.getInstance().addVerseHighlight(this._location, this._location);
        }
    }


    public static class TextNoteItem extends RCAddNoteItem {
        private String _text;

        public TextNoteItem(String text) {
            super(MakeTitle(text));

            this._text = text;
        }

        @Override
        public Annotation CreateAnnotation() {
            // Links the new annotation to every user tag whose name matches the text without
            // regard to case. A tag named after the text is created only when no match is found or
            // there is no managed data context.
            AnnotationManager manager = AnnotationManager.getInstance();

            Annotation annotation = manager.createAnnotation(new OtString(this._text), 1L);
            OtString ots = new OtString(this._text);

            // Stays null unless at least one matching tag is found, which sends control to the
            // tag-creation fallback below.
            ElementList tags = null;

            ManagedDataContext context = manager.GetManagedDataContext();

            // Without a managed data context, no lookup runs and the method goes straight to
            // creating a new tag.
            if (context != null) {
                ManagedDataListCache list = new ManagedDataListCache(manager, UserTagsTable.TableName());
                list.setColumns(String.format("%1$s COLLATE NOCASE", "name"));

                // double quotes are doubled so the text stays inside the quoted literal
                String escaped = this._text == null ? null : this._text.replace("\"", "\"\"");

                // Builds the clause lower(name) = lower("text"), so case is ignored; for the text
                // Grace it reads lower(name) = lower("Grace").
                MutableText query = new MutableText("lower(");
                query.appendString("name");
                query.appendString(") = lower(\"");
                query.appendOTString(new OtString(escaped));
                query.appendString("\")");

                WhereClause clause = new WhereClause(query, null);
                // The where clause is swapped and the list refreshed while holding the cache's own
                // lock, so the query change and the refresh happen together.
                synchronized (list.lock) {
                    SelectQuery select = list.query;
                    if (select != null) {
                        select.whereClause = clause;
                    }
                    list.refresh();
                }
                list.refresh();

                // The cache is read with 0L as its first argument both for the count and for each
                // row; each row gives a tag id that is loaded as a UserTagsTable.
                int count = list.getItemCount(0L);

                for (int i = 0; i < count; i++) {
                    LongValue tagID = list.getItem(0L, i);
                    UserTagsTable table = new UserTagsTable(tagID.value, manager);

                    if (tags == null) {
                        tags = new ElementList();
                    }

                    tags.add(table);
                }
            }

            // Matched tags are all linked and the annotation is returned early, so no new tag is
            // created.
            if (tags != null) {
                if (tags.items.size() > 0) {
                    for (UserTagsTable table : (ArrayList<UserTagsTable>) tags.items) {
                        annotation.linkHighlight(table);
                    }

                    return annotation;
                }
            }

            // Fallback when nothing matched: a tag named after the raw text is created and linked
            // to the annotation.
            UserTagsTable tag = manager.createTag(ots);
            annotation.linkHighlight(tag);

            return annotation;
        }
    }
}
