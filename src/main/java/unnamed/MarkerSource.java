/*
 * Marker interface that adds nothing to DisposableHandle2.
 */
package unnamed;

public interface MarkerSource extends DisposableHandle2 {

}
