/*
 * Holds an optional parent OTFragment; after the no-argument constructor, getParent returns null.
 */
package quabevio.melvovio.fragments.util;

import quabevio.melvovio.fragments.OTFragment;

public class FragmentBaseParams
{
	OTFragment parent;

	public FragmentBaseParams()
	{
		parent = null;
	}

	public FragmentBaseParams(OTFragment parent)
	{
		this.parent = parent;
	}

	public OTFragment getParent()
	{
		return parent;
	}

}
