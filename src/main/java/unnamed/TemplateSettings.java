/*
 * Every getter and setter first checks whether this is the instance SettingsManager returns from
 * getDataStore; that instance reads and writes through the default SearchOptions set, while any
 * other instance works on its own fields, except that getDatabaseType reloads from SettingsManager
 * while dirty is false.
 */
package unnamed;

// Search settings: selected filter object, database type and sort order
public class TemplateSettings extends BaseRecord
{
    public int sortOrder;
    public String name;
    public long objectId;
    public int displayMode;
    public int databaseType;
    public boolean dirty;

    public TemplateSettings()
    {
        this.name = "";
        new OtString("");
        // -1 means no filter object is selected; getObject then tries to resolve one.
        this.objectId = -1;
        this.displayMode = 1;
        this.databaseType = 1;
        this.dirty = true;
        this.sortOrder = 1;
    }

    public final void copyFrom(TemplateSettings settings)
    {
        this.name = settings.name;
        // For an unset source id, getObject may first fill it in from the default options, so the
        // copied id is resolved where possible.
        if (settings.objectId == -1) {
            settings.getObject();
        }
        this.objectId = settings.objectId;
        if (settings == SettingsManager.getInstance().getDataStore()) {
            SearchOptions.getInstance().loadDefaultOptions().getInt64AtColumnNamed("context");
        }
        this.displayMode = settings.displayMode;
        this.sortOrder = settings.getSortOrder();
        this.databaseType = settings.getDatabaseType();
        this.dirty = settings.dirty;
    }

    public final int getDatabaseType()
    {
        if (this == SettingsManager.getInstance().getDataStore()) {
            int value = (int)SearchOptions.getInstance().loadDefaultOptions().getInt64AtColumnNamed("database_type");
            this.databaseType = value;
            this.dirty = true;
        } else if (!this.dirty) {
            int value = (int)SettingsManager.getInstance().readInt64(1276, 1);
            this.databaseType = value;
            this.dirty = true;
        }

        return this.databaseType;
    }

    public final SearchFilter getObject()
    {
        SearchFilter item = null;

        if (this.objectId == -1) {
            if (this == SettingsManager.getInstance().getDataStore()) {
                SearchOptionsSet options = SearchOptions.getInstance().loadDefaultOptions();
                if (options != null) {
                    item = options.loadByRowId();
                    if (item != null) {
                        this.objectId = item.GetObjectId();
                    }
                }
            }
        }

        // Whenever an id is known the filter is loaded afresh by that id, even one just resolved
        // above; with no id on a non-store instance the result is null.
        if (this.objectId != -1) {
            item = SearchOptions.getInstance().loadFilter(this.objectId);
        }

        return item;
    }

    public final int getSortOrder()
    {
        if (this == SettingsManager.getInstance().getDataStore()) {
            long sort = (int)SearchOptions.getInstance().loadDefaultOptions().getInt64AtColumnNamed("sort");
            // Stored values 0, 1 and 2 map to sort orders 1, 2 and 3; e.g. a stored 2 gives 3, and
            // any other value keeps the current field.
            if (sort == 0) {
                this.sortOrder = 1;
            } else if (sort == 1) {
                this.sortOrder = 2;
            } else if (sort == 2) {
                this.sortOrder = 3;
            }
        }

        return this.sortOrder;
    }

    public final void setDatabaseType(int type)
    {
        // The change test must come before the field update, otherwise the store instance would
        // never persist a new value.
        if (this == SettingsManager.getInstance().getDataStore() && this.databaseType != type) {
            SearchOptionsSet options = SearchOptions.getInstance().loadDefaultOptions();
            options.putInt64AtColumnNamed("database_type", (long) type);
            options.Save();
        }
        if (this.databaseType != type) {
            this.databaseType = type;
            this.dirty = true;
        }
    }

    public final void setObject(SearchFilter object)
    {
        // Null clears the id to -1; the store instance saves the object, or null, to the default
        // options either way.
        if (object != null && this.objectId != object.GetObjectId()) {
            this.objectId = object.GetObjectId();
        } else if (object == null) {
            this.objectId = -1;
       }

        if (this == SettingsManager.getInstance().getDataStore()) {
            SearchOptions.getInstance().loadDefaultOptions().save(object);
        }
    }
}
