/*
 * Exposes plain public fields through the TreeNode accessors: getTitle returns label, getLength
 * returns id, getId returns name, and getParent returns parent.
 */
package unnamed;

public final class HierarchyNode extends ComparableObject implements TreeNode
{
  public String name;
  public long id;
  public HierarchyNode parent;

  public String label;

  @Override
  public final String getTitle()
  {
    return label;
  }

  @Override
  public final long getLength()
  {
    return id;
  }

  @Override
  public final String getId()
  {
    return name;
  }

  @Override
  public final TreeNode getParent()
  {
    return parent;
  }
}
