/*
 * Describes one side of a many-to-many link between two tables and derives the join table and key
 * column names from the table names. Relations work in pairs: resolveJoinTable runs on the child,
 * whose parent points at the other side, and writes the same join name and key columns into both
 * under this relation's lock. The getters resolve lazily on first use, and the four predicates
 * classify the pair by its linked flags and table references.
 */
package unnamed;

public final class TableRelation extends NullTextHolder
{
	public final TableBuilder ownerTable;
	public TableBuilder relatedTable;
	public TableRelation parent;
	public boolean linked;
	public int depth;
	public final Object lock = new Object();

	// Resolved after linking
	public volatile OtString joinTableName;
	public OtString ownerKeyColumn;
	public OtString relatedKeyColumn;
	public OtString primaryKeyColumn;

	public OtString cachedKeyColumn;
	public boolean resolving;
	public boolean reversed;

	public TableRelation(TableBuilder owner)
	{
		super();
		this.parent = null;
		this.relatedTable = null;
		this.joinTableName = null;
		this.ownerKeyColumn = null;
		this.relatedKeyColumn = null;
		this.primaryKeyColumn = null;
		this.ownerTable = owner;
		this.depth = 0;
		this.cachedKeyColumn = null;
		this.resolving = false;
		this.reversed = false;
	}

	// cachedKeyColumn is read without locking as a fast path.
	public final OtString getPrimaryKeyColumn()
	{
		OtString result = this.cachedKeyColumn;
		if (result != null)
			return result;
		synchronized (this.lock)
		{
			// Until the preconditions of resolveJoinTable hold, the name stays null and the
			// getters return null.
			if (this.joinTableName == null)
				this.resolveJoinTable();
			return this.primaryKeyColumn;
		}
	}

	public final OtString getOwnerKeyColumn()
	{
		synchronized (this.lock)
		{
			if (this.joinTableName == null)
				this.resolveJoinTable();
			return this.ownerKeyColumn;
		}
	}

	public final OtString getRelatedKeyColumn()
	{
		synchronized (this.lock)
		{
			if (this.joinTableName == null)
				this.resolveJoinTable();
			return this.relatedKeyColumn;
		}
	}

	public final OtString resolveJoinTable()
	{
		synchronized (this.lock)
		{
			// Resolves at most once per relation: both tables and a linked parent must be present
			// and no join name set yet; otherwise the stored name, possibly null, is returned
			// unchanged.
			if (this.linked && this.relatedTable != null && this.parent != null && this.parent.relatedTable != null && this.joinTableName == null)
			{
				this.joinTableName = null;
				this.reversed = false;

				TableBuilder otherTable = this.parent.relatedTable;

				OtString table1 = OtString.singularize(otherTable.GetTableName());
				OtString table2 = OtString.singularize(this.relatedTable.GetTableName());

				//We will always put tables in alphabetical order...
				if (table1.Compare(table2) < 0)
				{
					this.reversed = true;
				}
				else
				{
					//swap
					OtString t = table1; table1 = table2; table2 = t;
				}

				// Example: if the singular names are book for the parent's table and author for
				// this one, book compares after author, so they swap; the join name is
				// author_book, pluralized, with ownerKeyColumn author_id and relatedKeyColumn
				// book_id.
				this.joinTableName = OtString.format("%1$s_%2$s", table1.value, table2.value);
				this.joinTableName = OtString.pluralize(this.joinTableName);

				this.ownerKeyColumn = OtString.format("%1$s_id", table1.value);
				this.relatedKeyColumn = OtString.format("%1$s_id", table2.value);

				this.parent.ownerKeyColumn = null;
				this.parent.ownerKeyColumn = this.ownerKeyColumn;
				this.parent.relatedKeyColumn = null;
				this.parent.relatedKeyColumn = this.relatedKeyColumn;

				// primaryKeyColumn is the key column naming the parent's related table; the
				// parent takes the other column.
				if (this.reversed)
				{
					this.primaryKeyColumn = this.ownerKeyColumn;
					this.parent.primaryKeyColumn = this.relatedKeyColumn;
				}
				else
				{
					this.primaryKeyColumn = this.relatedKeyColumn;
					this.parent.primaryKeyColumn = this.ownerKeyColumn;
				}
				this.parent.joinTableName = this.joinTableName;
			}

			return this.joinTableName;
		}
	}

	public final boolean isSelfReferencing()
	{
		// True when the parent relation mirrors this one, its related table being this owner and
		// its owner this related table.
		return this.linked && this.parent != null && this.ownerTable != null && this.parent.linked && this.parent.relatedTable == this.ownerTable && this.parent.ownerTable == this.relatedTable;
	}

	public final boolean isPendingLink()
	{
		// This side is unlinked while its parent is already linked.
		return !this.linked && this.ownerTable != null && this.relatedTable != null && this.parent != null && this.parent.linked;
	}

	public final boolean isComplete()
	{
		return this.linked && this.ownerTable != null && this.relatedTable != null && !this.isSelfReferencing();
	}

	public final boolean isUnlinked()
	{
		return !this.linked && this.ownerTable != null && this.relatedTable != null && (this.parent == null || !this.parent.linked);
	}
}
