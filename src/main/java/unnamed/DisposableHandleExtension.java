/*
 * Extends DisposableHandle2 without adding any methods, constants or nested types.
 */
package unnamed;

public interface DisposableHandleExtension extends DisposableHandle2 {
}
