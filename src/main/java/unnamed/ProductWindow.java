/*
 * A listener that exposes a window id and the product id shown in that window.
 */
package unnamed;

public interface ProductWindow extends Listener {
   long GetWindowId();

   long GetProductId();
}
