/*
 * A hash table that keeps its entries in recency order and evicts the least recently used one when
 * a put takes the count past 512. Each entry is a ChainedNode, linked both in the table and in a
 * chain. In the chain, head is the newest node, previous points toward older nodes and next toward
 * newer ones, and tail is the oldest. put links a new node as head, lookups move hits to head, and
 * removeKey unlinks nodes. A LowMemory notification empties everything.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;

import org.apache.commons.lang3.StringUtils;

public class MemoryLruCache extends ValueHashTable
{
	public final int maxSize = 512;
	public int size;
	public boolean inLookup;
	public ChainedNode head;
	public ChainedNode tail;
	
	/**
	 * Moves entry to head. If the entry was tail, tail first advances to the next newer node; then
	 * the entry's neighbours are joined, its links are reset, and it is linked after the old head.
	 * Example: with chain A, B, C from tail to head, promote(A) gives tail B with B.previous null,
	 * and head A with A.previous C and C.next A. A node that is already head is left as it is.
	 */
	public final void promote(final ChainedNode entry)
	{
		// This check comes before the unlink because entry.next is cleared below.
		if (entry == tail && entry.next != null)
		{
			tail = entry.next;
		}
		if (entry != this.head)
		{
			ChainedNode next = entry.previous;
			ChainedNode key = entry.next;
			if (key != null && next != key.previous)
			{
				key.previous = next;
			}
			if (next != null && key != next.next)
			{
				next.next = key;
			}
			if (entry.previous != null)
			{
				entry.previous = null;
			}
			if (entry.next != null)
			{
				entry.next = null;
			}
			if (this.head != entry.previous)
			{
				entry.previous = this.head;
			}
			if (this.head != null && entry != this.head.next)
			{
				this.head.next = entry;
			}
			this.head = entry;
		}
	}
	
	public MemoryLruCache()
	{
		this(0);
	}
	
	public MemoryLruCache(int capacity)
	{
		super(1024);
		// Registering for LowMemory lets HandleNotification empty the cache under memory pressure.
		otNotificationCenter.Instance().Register(this, "LowMemory");
	}
	
	@Override
	public final void HandleNotification(ComparableObject notificationCenter, String notificationName, ComparableObject notification)
	{
		// Reference equality is a quick path, and StringUtils.equals also matches an equal string
		// that is a different object.
		if (notificationName == "LowMemory" 
			|| StringUtils.equals(notificationName, "LowMemory"))
		{
			clear();
			return;
		}
		super.HandleNotification(notificationCenter, notificationName, notification);
	}
	
	@Override
	public final boolean containsKey(OtString key)
	{
		// inLookup stops findEntry from promoting, so a hit is promoted only once, here.
		inLookup = true;
		ChainedNode entry = BaseRecord.asType(findEntry(key), ChainedNode.class);
		inLookup = false;
		if (entry != null)
		{
			promote(entry);
			return true;
		}
		return false;
	}
	
	@Override
	public final DrmItemState findEntry(ComparableObject needle)
	{
		if (needle != null)
		{
			DrmItemState item = super.findEntry(needle);
			if (!inLookup)
			{
				final ChainedNode entry = BaseRecord.asType(item, ChainedNode.class);
				if (entry != null)
				{
					promote(entry);
				}
			}
			return item;
		}
		return null;
	}
	
	@Override
	public final boolean removeKey(ComparableObject needle)
	{
		// The lookup skips promotion because the node is about to be unlinked.
		inLookup = true;
		final ChainedNode entry = BaseRecord.asType(this.findEntry(needle), ChainedNode.class);
		inLookup = false;
		if (entry == null)
		{
			return false;
		}
		// Head moves to the next older node and tail to the next newer one before the links are
		// cut.
		if (entry == head)
		{
			head = entry.previous;
		}
		if (entry == tail)
		{
			tail = entry.next;
		}
		ChainedNode old_next = entry.previous;
		ChainedNode old_prev = entry.next;
		if (old_prev != null && old_next != old_prev.previous)
		{
			old_prev.previous = old_next;
		}
		if (old_next != null && old_prev != old_next.next)
		{
			old_next.next = old_prev;
		}
		if (entry.previous != null)
		{
			entry.previous = null;
		}
		if (entry.next != null)
		{
			entry.next = null;
		}
		--size;
		return super.removeKey(needle);
	}
	
	@Override
	public final void put(ComparableObject key, ComparableObject value)
	{
		// A null key or value is ignored with no error.
		if (key != null && value != null)
		{
			// Each put creates a new node without checking for an existing key. The node becomes
			// head, and also tail when the chain was empty.
			ChainedNode entry = new ChainedNode(key, value);
			entry.previous = null;
			entry.next = null;
			promote(entry);
			if (tail == null)
			{
				tail = entry;
			}
			insertEntry(entry);
			++size;
			// At most one eviction happens per put. Example: the 513th put raises size to 513, and
			// removing the tail node's key brings it back to 512.
			if (size > maxSize)
			{
				// evict the least recently used entry
				final ChainedNode tail_entry = tail;
				if (tail_entry != null)
				{
					removeKey(tail_entry.item);
				}
			}
		}
	}

	@Override
	public final void clear()
	{
		// Walks from head toward older nodes and cuts each node's links. It then resets both ends
		// and the count before clearing the base table.
		ChainedNode entry = head;
		for (; entry != null; )
		{
			ChainedNode old_next = entry.previous;
			if (old_next != null)
			{
				entry.previous = null;
			}
			if (entry.next != null)
			{
				entry.next = null;
			}
			entry = old_next;
		}
		head = null;
		tail = null;
		this.size = 0;
		super.clear();
	}
}
