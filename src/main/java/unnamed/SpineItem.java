/*
 * Record for a spine_items row that also serves as a TreeNode. Its title comes from the row found
 * through the "spines" query, and its id comes from a header record looked up by the value of a
 * default identifier column. Three lazy values hold the root table, the default name and that
 * identifier column, and findSpineIdFor walks the root table's relations to find the key column
 * for a table.
 */
package unnamed;

public class SpineItem extends ChapterReaderRecord implements TreeNode{
    public static final LazyValue ROOT_FACTORY;
    public static final LazyValue NAME_FACTORY;
    public static final LazyValue IDENTIFIER_FACTORY;

    static {
        ROOT_FACTORY = new LazyValue(new TableFactory2(16));
        NAME_FACTORY = new LazyValue(new TableFactory2(17));
        IDENTIFIER_FACTORY = new LazyValue(new TableFactory2(18));
    }

    public SpineItem(long id, ChapterReader reader){
        super(id, reader);
        this.context.setPreferredTrack(7);
    }

    public static String getDefaultIdentifier(){
        return (String) IDENTIFIER_FACTORY.get();
    }

    /**
     * Checks the root table's relations in order and matches the target table by identity. It
     * returns the owner key column of the first match, falling back to the parent relation's
     * column when the match has none, and returns null if no relation matches.
     */
    public static String findSpineIdFor(TableBuilder table){
        TableBuilder root = (TableBuilder)ROOT_FACTORY.get();
        ObjectList relations = root.collectRelations();
        int len=relations.items.size();
        int i=0;
        for (;i<len;i++){
            TableRelation relation = (TableRelation)relations.getItem(i);
            if(relation.relatedTable == table){
                OtString x=relation.getOwnerKeyColumn();
                if(x==null){
                    x=relation.parent.getOwnerKeyColumn();
                }
                return x.value;
            }
        }
        return null;
    }

    public static String getDefaultName() {
        return (String)NAME_FACTORY.get();
    }

    public final ComponentTableInfo getSpineRow() {
        DatabaseConnection connection = this.mContext;
        LazyValue factory= ComponentTableInfo.factory;
        TextRunIterable iterable = connection.Query(this,"spines");
        // An empty result means no spine row exists; otherwise only the first id is used.
        if(((LongArrayList)iterable).size ==0){
            return null;
        }
        return new ComponentTableInfo(((LongArrayList)iterable).values[0], this.context);
    }

    @Override
    public final String GetTableName() {
        return "spine_items";
    }

    @Override
    public final String getTitle() {
        DatabaseRecord row = this.getSpineRow();
        if(row==null) return null;
        return row.GetString("name");
    }

    @Override
    public final long getLength() {
        // Derived only from the object id; for example, id 5 gives a length of 4.
        return this.GetObjectId()-1L;
    }

    @Override
    public final TreeNode getParent() {
        // The parent is taken to be the spine_items row with the next id, so id 5 looks up row 6.
        long id = this.GetObjectId()+1L;
        return (TreeNode)this.mContext.GetEntity("spine_items", id, new ActionDispatcher(this,26));
    }

    @Override
    public final String getId() {
        long id= this.GetInt64(SpineItem.getDefaultIdentifier());
        // A stored id of zero or less counts as absent, so no header lookup is made.
        DatabaseRecord row = id<=0L?null: this.context.getHeader(id);
        return row==null?null:row.GetString("identifier");
    }
}
