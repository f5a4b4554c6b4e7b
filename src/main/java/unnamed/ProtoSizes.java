/*
 * Static helpers that add an externally computed value for the first argument to the remaining
 * arguments.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzje;
import com.google.android.gms.internal.play_billing.zzgr;

public abstract class ProtoSizes {
    public static int sizeOfThreeIntFields(int a, int b, int c) {
        // Only the first argument goes through the helper; the others are added as given.
        return zzgr.zzz(a) + b + c;
    }

    public static int sizeOfFourIntFields(int a, int b, int c, int d) {
        return zzje.zzA(a) + b + c + d;
    }

    public static int sizeOfThreeIntFieldsAlt(int a, int b, int c) {
        return zzje.zzA(a) + b + c;
    }
}
