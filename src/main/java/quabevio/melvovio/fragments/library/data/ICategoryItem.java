/*
 * Contract for entries in a category list, each giving a title, one of the type codes below,
 * selection and visibility state, and a click action.
 */
package quabevio.melvovio.fragments.library.data;

public interface ICategoryItem {

	public static final int TYPE_PARENT = 1;
	public static final int TYPE_CHILD = 2;
    public static final int TYPE_SELECTED = 3;

	public String getTitle();
	public int getType();
	public void handleClick();
	public boolean isSelected();
	public boolean isVisible();
	public void setVisible(boolean isVisible);

}
