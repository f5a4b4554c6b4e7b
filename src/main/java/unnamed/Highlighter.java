/*
 * Maps a highlighter row to its colour, intensity, pen thickness, highlight type and brush id, and
 * serialises it to JSON. The table schema is built once in the static TableModel and shared by all
 * instances. Pen thickness and highlight type are kept in step with brush id in both directions:
 * initDefaults derives them from brush id at construction, and their setters call updateBrushId to
 * derive brush id back.
 */
package unnamed;

public class Highlighter extends ManagedDataObject implements JsonConvertible {
    public static TableBuilder tableModel;

    /**
     * Builds the schema on the first call only; later calls return the cached model.
     */
    public static TableBuilder TableModel() {
        if (tableModel == null) {
            tableModel = new TableBuilder("highlighters", true);

            SqlColumn col1 = new SqlColumn();
            col1.columnName = "name";
            col1.sqlType = 1;
            col1.nullable = true;
            col1.primaryKey = false;

            // Each SchemaHelper.addColumn call gets the column just filled, and the column it
            // returns is the next one to fill; col7 is added with tableModel.addColumn instead.
            SqlColumn col2 = SchemaHelper.addColumn(tableModel, col1);

            // Red, green and blue default to 255, intensity to 10, brush_id to 1 and
            // user_sort_index to 99999.
            col2.columnName = "red";
            col2.sqlType = 2;
            col2.nullable = true;
            col2.setLongValue(255L);
            col2.primaryKey = false;

            SqlColumn col3 = SchemaHelper.addColumn(tableModel, col2);

            col3.columnName = "green";
            col3.sqlType = 2;
            col3.nullable = true;
            col3.setLongValue(255L);
            col3.primaryKey = false;

            SqlColumn col4 = SchemaHelper.addColumn(tableModel, col3);

            col4.columnName = "blue";
            col4.sqlType = 2;
            col4.nullable = true;
            col4.setLongValue(255L);
            col4.primaryKey = false;

            SqlColumn col5 = SchemaHelper.addColumn(tableModel, col4);

            col5.columnName = "intensity";
            col5.sqlType = 2;
            col5.nullable = true;
            col5.setLongValue(10L);
            col5.primaryKey = false;

            SqlColumn col6 = SchemaHelper.addColumn(tableModel, col5);

            col6.columnName = "brush_id";
            col6.sqlType = 2;
            col6.nullable = true;
            col6.setLongValue(1L);
            col6.primaryKey = false;

            SqlColumn col7 = SchemaHelper.addColumn(tableModel, col6);

            col7.columnName = "user_sort_index";
            col7.sqlType = 2;
            col7.nullable = true;
            col7.setLongValue(99999L);
            col7.primaryKey = false;
            tableModel.addColumn(col7);

            tableModel.runInLevel(2, new MultiplexAdapter(29));
        }
        return tableModel;
    }

    public static OtString TableName() {
        return Highlighter.TableModel().GetTableName();
    }

    private HighlightColor color;
    public AnnotationManager dataContext;
    /**
     * Whether changes to this highlighter are announced; list views switch it off while they first
     * load its color.
     */
    public boolean notifyEnabled = true;

    @Override
    public final OtString GetTableName() {
        // Reads the static model without building it, so TableModel() must already have run, as
        // the id-taking constructor ensures through TableName().
        return Highlighter.tableModel.GetTableName();
    }

    public Highlighter() {
        this.color = null;
        this.initDefaults();
    }

    /**
     * The manager may be null, in which case no managed data context is passed up.
     */
    public Highlighter(long objectId, AnnotationManager manager) {
        super(objectId, TableName(), manager != null ? manager.GetManagedDataContext() : null);
        this.dataContext = manager;
        this.color = null;
        this.initDefaults();
    }

    /**
     * One cached HighlightColor is kept per highlighter, so each call refreshes and hands back the
     * same object; red, green and blue come from their columns and alpha is forced to 255.
     */
    public final HighlightColor getColor() {
        if (this.color == null) {
            this.color = new HighlightColor();
        }
        HighlightColor out = this.color;
        int r = (int) this.getInt64AtColumnNamed("red");
        int g = (int) this.getInt64AtColumnNamed("green");
        int b = (int) this.getInt64AtColumnNamed("blue");
        out.red = r;
        out.green = g;
        out.blue = b;
        out.alpha = 255;
        HighlightColor c = this.color;
        c.alpha = 255;
        return c;
    }

    /**
     * Ids of the annotations drawn with this highlighter (their style column holds its id), or
     * null without a data context.
     */
    public final ObjectList getAnnotations() {
        if (this.mManagedDataContext == null) {
            return null;
        }
        SelectQuery query = new SelectQuery();
        query.setTableName(Annotation.TableName());
        MutableText where = new MutableText(Annotation.styleColumn());
        where.appendString(" = ?");
        // The id is bound through the ? placeholder rather than written into the SQL text.
        ItemList params = new ItemList();
        params.addId(this.GetObjectId());
        query.whereClause = new WhereClause(where, params);
        return this.mManagedDataContext.queryIuids(query, false);
    }

    public final void setBlue(long value) {
        this.putInt64AtColumnNamed("blue", value);
    }

    /**
     * Changing the type or thickness re-derives brush_id at once.
     */
    public final void setHighlightType(long value) {
        this.putInt64AtColumnNamed("highlight_type", value);
        this.updateBrushId();
    }

    public final void setGreen(long value) {
        this.putInt64AtColumnNamed("green", value);
    }

    public final void setRed(long value) {
        this.putInt64AtColumnNamed("red", value);
    }

    public final void setPenThickness(long value) {
        this.putInt64AtColumnNamed("pen_thickness", value);
        this.updateBrushId();
    }

    // Derives pen thickness and highlight type from the brush id of older records.
    public final void initDefaults() {
        // Skips records with no stored id and records whose thickness and type are both already
        // positive.
        if (this.mObjectId <= 0L
                || this.getInt64AtColumnNamed("pen_thickness") > 0L && this.getInt64AtColumnNamed("highlight_type") > 0L) {
            return;
        }
        long brushId = this.getInt64AtColumnNamed("brush_id");
        // Brush ids 102, 202 and 302 give thickness 2, the 3 and 4 families likewise, and any
        // other id gives 1; for example 203 gives thickness 3 and, being above 104, type 2.
        int penThickness = 1;
        if (brushId == 302L || brushId == 102L || brushId == 202L) {
            penThickness = 2;
        } else if (brushId == 303L || brushId == 103L || brushId == 203L) {
            penThickness = 3;
        } else if (brushId == 304L || brushId == 104L || brushId == 204L) {
            penThickness = 4;
        }
        this.putInt64AtColumnNamed("pen_thickness", penThickness);
        if (brushId <= 104L) {
            this.putInt64AtColumnNamed("highlight_type", 1L);
        } else {
            this.putInt64AtColumnNamed("highlight_type", 2L);
        }
        // Saves right away so the derived columns persist.
        this.Save();
    }

    /**
     * Type 1 always maps to brush 1; otherwise thickness 1 to 4 maps to brush 201 to 204, and any
     * other thickness leaves brush_id unchanged.
     */
    public final void updateBrushId() {
        long penThickness = this.getInt64AtColumnNamed("pen_thickness");
        if (this.getInt64AtColumnNamed("highlight_type") == 1L) {
            this.putInt64AtColumnNamed("brush_id", 1L);
        } else if (penThickness == 1L) {
            this.putInt64AtColumnNamed("brush_id", 201L);
        } else if (penThickness == 2L) {
            this.putInt64AtColumnNamed("brush_id", 202L);
        } else if (penThickness == 3L) {
            this.putInt64AtColumnNamed("brush_id", 203L);
        } else if (penThickness == 4L) {
            this.putInt64AtColumnNamed("brush_id", 204L);
        }
    }

    @Override
    public final JsonValueNode ToJsonValue() {
        JsonObjectWrapper root = new JsonObjectWrapper();

        long id = this.GetObjectId();
        // The object id is written as a string.
        root.putLongAsString(id, "id");

        // getColor refreshes the shared cached colour from the columns before it is read.
        HighlightColor color = this.getColor();
        root.putInt(color.red, "r");
        root.putInt(color.green, "g");
        root.putInt(color.blue, "b");
        root.putInt((int) this.getInt64AtColumnNamed("intensity"), "intensity");
        root.putInt((int) this.getInt64AtColumnNamed("pen_thickness"), "lineWidth");

        String typeValue;
        // Only type 2 reports UNDERLINE; 1, 0 or any other value reports BRUSH.
        if (this.getInt64AtColumnNamed("highlight_type") == 2) {
            typeValue = "UNDERLINE";
        } else {
            typeValue = "BRUSH";
        }
        root.putString("type", typeValue);

        return root;
    }
}
