/*
 * Builds the ordered result sections for a Bible location from the user's section configuration.
 * SetLocation must be called before GetSections, which otherwise throws. GetLocation, SetLocation
 * and GetSections share one lock, so the location cannot change during a build. GetSections walks
 * the provider's section configs in order, skips disabled ones, maps each section type to a
 * section object over the location's ranges, and may append a store-links section at the end.
 */
package core.otRelatedContent.query;

import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.entity.IEntitiesProvider;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCBookListSection;
import core.otRelatedContent.results.RCContentListSection;
import core.otRelatedContent.results.RCEntitySection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCSection;
import core.otRelatedContent.results.RCTagsSection;
import core.otRelatedContent.results.RCUserNotesSection;

import java.util.Iterator;

import unnamed.AnnotationManager;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ObjectArray;
import unnamed.ObjectList2;
import unnamed.ReaderHandle;
import unnamed.StringResources;

/** Stateful Bible-based Related Content query. */
public class RCUserConfigQuery extends ComparableObject implements IRCLocationQuery {

    /**
     * Guards mLocation and the whole section build.
     */
    private Object _lock = new Object();

    private IRCQueryProvider mProvider;
    private ReaderHandle mAnnotationsProvider;
    private IEntitiesProvider mEntitiesProvider;
    private IRCQueryRanges mLocation;

    /** Creates a new query using the default providers. */
    public RCUserConfigQuery() {
        this(RCUserQueryProvider.Instance());
    }
    /** Creates a new query using the specified query section provider and
     * default providers. */
    public RCUserConfigQuery(IRCQueryProvider provider) {
        this(provider, AnnotationManager.getInstance(), RCEntityDatabase.Instance());
    }
    /** Creates a new query using the specified query section, annotation and
     * entity providers.  All providers must be non-null. */
    public RCUserConfigQuery(IRCQueryProvider provider, ReaderHandle annotations, IEntitiesProvider entities) {
        if (provider == null) throw new otArgumentNullException("provider");
        if (annotations == null) throw new otArgumentNullException("annotations");
        if (entities == null) throw new otArgumentNullException("entities");
        mProvider = provider;
        mAnnotationsProvider = annotations;
        mEntitiesProvider = entities;
        // Starts unset, so GetSections throws until a location is set.
        mLocation = null;
    }

    /** Gets the query location. */
    @Override
    public IRCQueryRanges GetLocation() {
        synchronized (_lock) {
            return mLocation;
        }
    }

    /** Builds the sections for this query.
     * The given token may be used to cancel the task. */
    @Override
    public ObjectArray GetSections(CancelToken token) {
        if (token == null) throw new otArgumentNullException("token");
        synchronized (_lock) {
            // An unset location is reported as an argument-null error named "location".
            if (mLocation == null) throw new otArgumentNullException("location");
            var configs = mProvider.GetSections();
            var sections = new ObjectList2(IRCSection.class);
            // Ranges are read once and shared by every section built in this call.
            var ranges = mLocation.GetRanges();
            Iterator iterator = configs.iterator();
            while (iterator.hasNext()) {
                var config = (IRCQuerySection) iterator.next();
                // Checked before each config: on cancellation the sections built so far are kept,
                // the loop stops, and the store section below is skipped.
                if (token.cancelled.get()) break;
                if (!config.IsEnabled()) continue;
                RCSection section = null;
                // Types 1 to 5 each map to a section class; any other value leaves section null,
                // so that config adds nothing.
                switch (config.GetSectionType()) {
                case 1: // book list
                    {
                        var contentClasses = config.GetContentClasses();
                        section = new RCBookListSection(config, ranges, contentClasses);
                    } break;
                case 2: // entities
                    {
                        // The entity type is read only from RCSectionConfig configs; any other
                        // implementation yields type 0.
                        var sub = asType(config, RCSectionConfig.class);
                        int type = sub == null ? 0 : (int)sub.GetContentType();
                        section = new RCEntitySection(mProvider, mEntitiesProvider, type, ranges);
                    } break;
                case 4: // user notes
                    {
                        section = new RCUserNotesSection(mAnnotationsProvider, ranges);
                    } break;
                case 5: // tags
                    {
                        section = new RCTagsSection(mAnnotationsProvider, ranges);
                    } break;
                case 3: // content list
                    {
                        var contentClasses = config.GetContentClasses();
                        section = new RCContentListSection(config, ranges, contentClasses);
                    } break;
                }
                if (section != null) {
                    sections.addItem(section);
                }
            }
            // Store links are decided by the shared RCUserQueryProvider instance, not by
            // mProvider.
            if (!token.cancelled.get() && RCUserQueryProvider.Instance().ShowStoreLinks()) {
                var name = StringResources.localizer.getStringResource("rg_get_more");
                sections.addItem(new RCItemsSection(name, RCStoreItem.Make()));
            }
            return sections.toTypedList();
        }
    }

    /** Gets the query subtitle. */
    @Override
    public String GetSubtitle() {
        return null;
    }

    /** Gets the query title. */
    @Override
    public String GetTitle() {
        return StringResources.localizer.getStringResource("resource_guide");
    }

    /** Sets the query location. */
    @Override
    public boolean SetLocation(IRCQueryRanges value) {
        // Null is rejected before the lock is taken.
        if (value == null) throw new otArgumentNullException("location");
        synchronized (_lock) {
            var loc1 = mLocation;
            // Returns true only when the stored location changes; an equal value keeps the
            // existing object and returns false.
            if (loc1 == null || !loc1.Equals(value)) {
                mLocation = value;
                return true;
            }
            return false;
        }
    }

}
