/*
 * Keeps three parallel lists: keys, secondaryValues and values. Index i in each list belongs to
 * the same key. Each setter overwrites only its own list at an existing key's index. For a new
 * key, it appends to all three lists at once so they stay aligned, and it fills the other value
 * list with a default.
 */
package unnamed;

public class TimestampedValueMap extends ComparableObject{
    public final ElementList keys;
    public final ElementList secondaryValues;
    public final ElementList values;
    public int cursor;
    public int seed;
    public TimestampedValueMap(){
        this.seed = 12303;
        this.keys = new ElementList();
        this.secondaryValues = new ElementList();
        this.values = new ElementList();
    }
    public final void setPrimaryValue(OtString key,long value){
        ElementList list= this.keys;
        int index= list.indexOfItem(key);
        ElementList values= this.values;
        // indexOfItem returns -1 for an unknown key, and any other index means only this list is
        // updated.
        if(index!=-1){
            LongValue time= new LongValue(value);
            long num=index;
            int i=(int)num;
            if(i<0){
                values.getClass();
                return;
            }
            // If the index is at or beyond the end of values, the entry is left unchanged.
            if(i<values.items.size()){
               values.items.set((int)(long)index,time);
            }
            return;
        }
        // For a new key, the secondary slot gets a LongValue built with no argument, while the
        // primary slot gets the given value.
        LongValue value1= new LongValue();
        LongValue value2= new LongValue(value);
        keys.add(new OtString(key));
        secondaryValues.add(value1);
        values.add(value2);
    }
    public final void setSecondaryValue(OtString key,long value){
        ElementList list= this.keys;
        int index= list.indexOfItem(key);
        ElementList values= this.secondaryValues;
        if(index!=-1){
            LongValue time= new LongValue(value);
            long num=index;
            int i=(int)num;
            if(i<0){
                values.getClass();
                return;
            }
            if(i<values.items.size()){
                values.items.set((int)(long)index,time);
            }
            return;
        }
        LongValue value1= new LongValue(value);
        // For a new key added by this setter, the primary value starts at -1. For example,
        // setSecondaryValue(k, 30) on an empty map gives keys [k], secondaryValues [30] and values
        // [-1].
        LongValue value2= new LongValue(-1L);
        keys.add(new OtString(key));
        secondaryValues.add(value1);
        this.values.add(value2);
    }
}
