/*
 * Lookup item built from a user tag row, using its "name" column as text and keeping its object
 * id.
 */
package core.otRelatedContent.items;

import unnamed.UserTagsTable;

public class RCUserTag extends RCLookupItem
{
	private long mTagId;

	public RCUserTag(UserTagsTable tag)
	{
		super((tag == null || tag.getStringAtColumnNamed("name") == null) ? null : tag.getStringAtColumnNamed("name").value);
		this.mTagId = (tag == null) ? 0 : tag.GetObjectId();
		// Entity matching is off, so only dictionary, notes and store sections appear.
		this.mTryEntityMatches = false;
	}

	public long GetTagId()
	{
		return this.mTagId;
	}
}
