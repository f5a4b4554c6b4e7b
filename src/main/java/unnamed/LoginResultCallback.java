/*
 * Callback that receives a success flag, a message and a Long value.
 */
package unnamed;

public interface LoginResultCallback {
    void onResult(Boolean success, String message, Long value);
}
