package unnamed;

/**
 * A node with an id, title, length and parent link.
 */
public interface TreeNode
	extends Listener
{
	public String getId();
	public String getTitle();
	public long getLength();
	public TreeNode getParent();
}
