/*
 * Carries no data; it is posted when the store web fragment resumes.
 */
package quabevio.melvovio.events;

public class StoreWebFragmentOnResume {

    public StoreWebFragmentOnResume(){

    }
}
