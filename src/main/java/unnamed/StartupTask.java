/*
 * Runnable that passes a context to one of two AppCompat delegate hooks or one of two profile
 * installer hooks, chosen by a kind fixed at construction.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class StartupTask implements Runnable {
    public final int kind;
    public final Context context;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 go to AppCompatDelegate a and b, and kind 2 goes to
        // ProfileInstallerInitializer b; any other value runs its a.
        switch (this.kind) {
            case 0:
                AppCompatDelegate.a(this.context);
                return;
            case 1:
                AppCompatDelegate.b(this.context);
                return;
            case 2:
                ProfileInstallerInitializer.b(this.context);
                return;
            default:
                ProfileInstallerInitializer.a(this.context);
                return;
        }
    }
}
