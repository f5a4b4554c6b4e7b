/*
 * Singly linked FIFO queue. push appends a ManifestLoader node at the tail, pop removes the head
 * and returns its source, and size tracks both.
 */
package unnamed;

public final class LinkedQueue extends ComparableObject
{

	public final Class itemClass;

	public int size;

	public ManifestLoader head;

	public ManifestLoader tail;


	public LinkedQueue(final Class itemClass)
	{
		this.itemClass = itemClass;

		this.size = 0;

		this.head = null;

		this.tail = null;

		return;
	}

	public final Object pop()
	{
		// An empty queue returns null and leaves size unchanged.
		if (this.head == null) return null;

		--this.size;

		final Object value = this.head.source;
		final ManifestLoader next = (ManifestLoader) this.head.owner;
		// Unlinks the removed node so it no longer points into the queue.
		this.head.owner = null;

		this.head = next;
		// Removing the last node also clears tail, so the next push sets both ends again.
		if (next == null) this.tail = null;

		return value;
	}


	public final void push(final Listener value)
	{
		++this.size;

		final ManifestLoader item = new ManifestLoader(value);

		if (this.head == null) this.head = item;
		// Links the old tail to the new node; on an empty queue tail is null and head was set
		// instead.
		if (this.tail != null) this.tail.owner = item;

		this.tail = item;

		return;
	}
}
