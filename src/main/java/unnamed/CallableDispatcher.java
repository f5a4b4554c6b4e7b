/*
 * Wraps one of three targets as a Callable, and kind decides both the cast applied to target and
 * the static method called. Kind 0 expects a Kotlin Function0, kind 1 a FirebaseInstallations, and
 * any other value a UserMetadata.
 */
package unnamed;

import androidx.compose.ui.test.AndroidSynchronization_androidKt;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public final class CallableDispatcher implements Callable {
    public final int kind;
    public final Object target;

    public CallableDispatcher(Object object, int kind) {
        this.kind = kind;
        this.target = object;
    }

    @Override
    public final Object call() throws FirebaseInstallationsException {
        int i = this.kind;
        Object target = this.target;
        switch (i) {
            case 0:
                Function0 function0 = (Function0) target;
                return AndroidSynchronization_androidKt.a(function0);
            case 1:
                FirebaseInstallations firebaseInstallations = (FirebaseInstallations) target;
                return FirebaseInstallations.b(firebaseInstallations);
            default:
                UserMetadata userMetadata = (UserMetadata) target;
                return UserMetadata.a(userMetadata);
        }
    }
}
