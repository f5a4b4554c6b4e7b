/*
 * Callable that runs one of two static DefaultHeartBeatController methods on the stored
 * controller, chosen by the index fixed at construction: index 0 calls a and any other index calls
 * e. The result, and any IOException or JSONException, pass straight to the caller.
 */
package unnamed;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;

public final class HeartBeatCallable implements Callable {
    public final int index;
    public final DefaultHeartBeatController controller;

    public HeartBeatCallable(DefaultHeartBeatController heartBeatController, int i) {
        this.index = i;
        this.controller = heartBeatController;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.index) {
            case 0:
                return DefaultHeartBeatController.a(this.controller);
            default:
                return DefaultHeartBeatController.e(this.controller);
        }
    }
}
