/*
 * Carries no data; it is posted when the store web fragment is created.
 */
package quabevio.melvovio.events;

public class StoreWebFragmentOnCreate {

    public StoreWebFragmentOnCreate(){

    }
}
