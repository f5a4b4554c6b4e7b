package unnamed;

import org.apache.commons.lang3.StringUtils;

/**
 * Hash table with separate chaining: each bucket holds a singly linked chain of DrmItemState
 * entries, where item is the key, library is the value and state points to the next entry in the
 * chain.
 */
public class ValueHashTable extends ComparableObject implements JsonConvertible
{
    /**
     * Stays null until the first insert, so every reader has to check for null before indexing
     * into it.
     */
    public DrmItemState[] buckets;
    /**
     * Used as the modulus for every bucket index. A zero value would make the first insert fail
     * with a division by zero.
     */
    public final int bucketCount;

    public ValueHashTable(int bucketCount)
    {
        this.bucketCount = bucketCount;
        this.buckets = null;
    }

    public ValueHashTable()
    {
        this(256);
    }

    /**
     * An entry matches when its key is the same object as the key, or when both hashes are equal
     * and IsEqual agrees. A null entry or an entry with a null key never matches.
     */
    public static boolean entryMatches(DrmItemState entry, ComparableObject key)
    {
        if(entry != null)
        {
            ComparableObject item = entry.item;
            if(item != null)
            {
                // Optimize: Entry.Key and key as likely to be the same object
                if(item == key)
                    return true;

                // Optimize: Compare hash codes
                if(item.GetHash() == key.GetHash())
                    return item.IsEqual(key);
            }
        }

        return false;
    }

    /**
     Parses a string of key/value pairs (by default a pipe separates the pairs and a colon
     separates each key from its value) and puts every pair into this table. Values that read
     as long or numeric text are stored as numbers.

     @param pairedString  The string to parse; a string formatted like "key1:value1|...|keyN:valueN".
     @param pairSeparator The string used to separate pairs; if null, the default "|" is used.
     @param valueSeparator The string used to separate keys from values within each pair;
    If null, the default ":" is used.
     */
    public final void putPairs(OtString pairedString, String pairSeparator, String valueSeparator)
    {
        String valueSep = valueSeparator!=null?valueSeparator:":";
        String pairSep = pairSeparator!=null?pairSeparator:"|";

        // A string that contains no value separator anywhere cannot hold a pair, so nothing is
        // added.
        if(pairedString.indexOfAny(0, valueSep)<0)
            return;

        // We need to figure out whether this string includes match parameters
        boolean useMatchParams = pairSep == "&" || StringUtils.equals(pairSep,"&");
        if(useMatchParams)
            useMatchParams = valueSep == "=" || StringUtils.equals(valueSep,"=");

        ObjectList pairs = pairedString.splitByChars(pairSep);
        for(int i=0, j=pairs.items.size();i<j; i++)
        {
            OtString keyValuePair = (OtString)pairs.getItem(i);
            // A piece of three characters or fewer is skipped, and so is one whose value separator
            // is missing or sits at position 0, which would mean an empty key.
            if(keyValuePair.value.length()<=2 || keyValuePair.indexOfAny(0, valueSep)<=0)
                continue;

            ObjectList keyValues = keyValuePair.splitByChars(valueSep);
            // A piece that splits into more than two parts is dropped entirely, for example
            // "a:b:c" with ":".
            if(keyValues.items.size()!=2)
                continue;

            OtString key = (OtString)keyValues.getItem(0L);

            OtString valueString = (OtString)keyValues.getItem(1L);
            ComparableObject value = valueString;
            // Long text is tried before other numeric text, so "42" is stored as a LongValue and
            // "4.2" as a DoubleValue.
            if(StringUtil.isLongText(valueString))
            {
                long longValue = FormatUtils.parseLeadingLong(valueString.value);
                value = new LongValue(longValue);
            }
            else if(valueString.isNumeric())
            {
                double doubleValue = valueString.toDouble();
                value = new DoubleValue(doubleValue);
            }

            // when parsing a match params string, other values are stored as keyed strings
            else if(useMatchParams)
                value = new OtString(StringUtil.toKeyedString(valueString));

            // Each put replaces any earlier value for the same key, so when a key appears twice
            // the later pair wins.
            put(key,value);
        }
    }

    /**
     Gets an object list containing the keys for all the entries in the hash table.

     @return  A new, mutable object list containing the keys in the table.
     */
    public final ElementList keySet()
    {
        ElementList keys = new ElementList();
        if(this.buckets==null)
            return keys;

        // Keys are listed in bucket order and, within a bucket, from the most recently inserted
        // entry to the oldest. This is not the order in which they were added.
        for(int i=0;i<bucketCount;i++)
        {
            DrmItemState entry = buckets[i];
            while(entry!=null)
            {
                keys.add(entry.item);
                entry = (DrmItemState)entry.state;
            }
        }

        return keys;
    }

    public final ComparableObject getByName(String key)
    {
        return get(new OtString(key));
    }

    public final ComparableObject get(ComparableObject key)
    {
        DrmItemState entry = findEntry(key);
        return entry!=null?entry.library:null;
    }

    /**
     Gets a list containing all the values in the table.

     @return  A mutable object list containing all the values in the hash table.
     */
    public final ElementList values()
    {
        ElementList values = new ElementList();
        if(this.buckets==null)
            return values;

        for(int i=0;i<bucketCount;i++)
        {
            DrmItemState entry = buckets[i];
            while(entry!=null)
            {
                // put rejects null values, so this check only matters for entries added directly
                // through insertEntry.
                if(entry.library !=null)
                    values.add(entry.library);
                entry = (DrmItemState)entry.state;
            }
        }

        return values;
    }

    public final void putString(String key, ComparableObject value)
    {
        put(new OtString(key), value);
    }

    /**
     Gets a string listing the entries of the table; nested tables are written with a
     deeper indent.

     @return  An OTString value describing the entries.
     */
    public final OtString toIndentedString(String indent, String newline, String labelSeparator)
    {
        MutableText str = new MutableText();
        ElementList keys = keySet();

        for(int i=0,j=keys.items.size();i<j;i++)
        {
            ComparableObject key = keys.getItem(i);
            OtString keyStr = key.ToOTString();

            ComparableObject value = get(key);
            ValueHashTable attrValue = asType(value, ValueHashTable.class);
            // A nested table is written with two more spaces of indent than its parent. Any other
            // value is written with its ToOTString.
            OtString otValue = attrValue!=null ? attrValue.toIndentedString(String.format("%1$s  ", indent), newline, labelSeparator) : value.ToOTString();

            // Write out the key, separated from its value by the label separator,
            //  followed by the newline string except after the last entry
            str.appendString(indent);
            str.appendOTString(keyStr);
            str.appendString(labelSeparator);
            str.appendOTString(otValue);

            if(i!=keys.items.size()-1)
                str.appendString(newline);
        }

        return new OtString(str);
    }

    /**
     * Adds an entry at the head of its chain, first removing any existing entry that has the same
     * key. The first call allocates the bucket array.
     */
    public final void insertEntry(DrmItemState entryToAdd)
    {
        DrmItemState[] hashBuckets = this.buckets;
        int hashSize = this.bucketCount;
        if(hashBuckets==null)
        {
            // initialize the buckets
            this.buckets = new DrmItemState[hashSize];

            for(int i=0;i <hashSize; i++)
            {
                buckets[i] = null;
            }
        }
        DrmItemState topEntry;
        int bucketIndex;
        if(this.buckets!=null)
        {
            // make sure we don't already have an entry for the key
            ComparableObject key = entryToAdd.item;
            // Removing the old entry first keeps keys unique, so get always returns the latest
            // value.
            removeKey(key);

            // Put the entry at the head of its bucket's chain
            bucketIndex = ((int)(key != null ? key.GetHash() : 0L) & 0x7FFFFFFF) % hashSize;
            topEntry = this.buckets[bucketIndex];
            if(topEntry==null)
            {
                this.buckets[bucketIndex] = entryToAdd;
            }
            else
            {
                this.buckets[bucketIndex] = entryToAdd;
                // The new entry's link to the old head is set here. Any link it already carried is
                // overwritten only in this branch, so an entry that is reused for an empty bucket
                // keeps whatever link it had.
                entryToAdd.state = topEntry;
            }
        }
    }

    public boolean containsKey(OtString key)
    {
        if(this.buckets!=null)
        {
            long hashCode = key.GetHash();
            // This index must be computed the same way as in insertEntry, or lookups would search
            // the wrong bucket.
            int bucketNum = ((int)hashCode & 0x7FFFFFFF) % this.bucketCount;
            DrmItemState entry = this.buckets[bucketNum];
            while(entry!=null)
            {
                if(entryMatches(entry, key))
                    return true;
                entry = (DrmItemState)entry.state;
            }
        }

        return false;
    }

    public DrmItemState findEntry(ComparableObject key)
    {
        if(this.buckets!=null && key!=null)
        {
            long v = key.GetHash();
            int bucketNum = ((int)v & 0x7FFFFFFF) % this.bucketCount;
            DrmItemState entry = this.buckets[bucketNum];
            while(entry!=null)
            {
                if(entryMatches(entry, key))
                    return entry;
                entry = (DrmItemState)entry.state;
            }
        }
        return null;
    }

    public boolean removeKey(ComparableObject key)
    {
        if(this.buckets!=null && key!=null)
        {
            int v = (int)key.GetHash();
            int bucketNum = (v&0x7FFFFFFF) % this.bucketCount;

            DrmItemState listHead = this.buckets[bucketNum];
            if(listHead!=null)
            {
                DrmItemState previous = listHead;
                if(entryMatches(listHead, key))
                {
                    // When the match is the head, the next entry becomes the new head.
                    this.buckets[bucketNum] = (DrmItemState)listHead.state;
                    return true;
                }

                while(previous!=null)
                {
                    DrmItemState deleteNode = (DrmItemState)previous.state;
                    if(deleteNode!=null && entryMatches(deleteNode, key))
                    {
                        // The matching entry is unlinked by pointing its predecessor at the entry
                        // that follows it.
                        previous.state = (DrmItemState)deleteNode.state;
                        return true;
                    }

                    // Advance to next link
                    previous = deleteNode;
                }
                return false;
            }
        }
        return false;
    }

    public void put(ComparableObject key, ComparableObject value)
    {
        // A null key or a null value is silently ignored instead of being stored.
        if(key!=null && value!=null)
            insertEntry(new DrmItemState(key,value));
    }

    /**
     Returns the entries whose keys are strings as a JSON object.

     @return  A JSON hash table object.
     */
    @Override
    public final JsonValueNode ToJsonValue()
    {
        JsonObjectWrapper ret = new JsonObjectWrapper();
        ElementList allKeys = keySet();

        // Keys that are not string-like are skipped. Values are looked up again by their text, so
        // they must map back to the same key.
        for(int i=0,j=allKeys.items.size();i<j;i++)
        {
            ComparableObject key = allKeys.getItem(i);
            OTStringLike keyStr = asType(key, OTStringLike.class);

            if(keyStr==null)
                continue;

            String keyName = keyStr.getText();
            JsonConvertible attrValue = asType(getByName(keyName), JsonConvertible.class);
            if(attrValue!=null)
            {
                JsonValueNode jsonValue = attrValue.ToJsonValue();
                ret.putValue(keyName, jsonValue);
            }
        }

        return ret;
    }

    /**
     Generates a text representation of the hash table.

     @return  The string representation of the hash table.
     */
    @Override
    public final OtString ToOTString()
    {
        return toIndentedString("","\n"," :: ");
    }

    public void clear()
    {
        DrmItemState[] oldBuckets = this.buckets;
        // The table is emptied before the chains are unlinked. Breaking each link also stops a
        // removed entry from still pointing into a chain it no longer belongs to.
        this.buckets = null;
        DrmItemState curr;

        if(oldBuckets!=null)
        {
            for(int i=0;i<this.bucketCount;i++)
            {
                curr = oldBuckets[i];
                if(curr!=null)
                {
                    while(curr!=null)
                    {
                        DrmItemState temp = (DrmItemState)curr.state;
                        curr.state = null;
                        curr = temp;
                    }
                }
            }
        }
    }
}
