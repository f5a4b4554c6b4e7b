/*
 * Adapts one of three Firebase static calls to the Provider interface. The kind picks the call,
 * and the two stored objects become its arguments. Nothing is cached, so each get() runs the
 * chosen call again.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.inject.Provider;

public final class DelegatingProvider implements Provider {
  public final int kind;
  public final Object first;
  public final Object second;

  public DelegatingProvider(Object first, Object second, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final Object get() {
    // Kinds 0 and 1 pick the component-runtime and heartbeat calls. Any other value, including
    // negative ones, falls to the FirebaseApp call, so the stored objects must have the types that
    // branch casts to, or ClassCastException is thrown.
    return switch (kind) {
      case 0 ->
              ComponentRuntime.a((ComponentRuntime) first, (Component) second);
      case 1 ->
              DefaultHeartBeatController.b((Context) first, (String) second);
      default -> FirebaseApp.b((FirebaseApp) first, (Context) second);
    };
  }
}
