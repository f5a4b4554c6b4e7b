/*
 * Supplies, on each get(), the result of one of two AsynchronousMediaCodecAdapter.Factory static
 * calls, chosen by caseIndex and given the stored int argument.
 */
package unnamed;

import com.google.android.exoplayer2.mediacodec.AsynchronousMediaCodecAdapter;
import com.google.common.base.Supplier;

public final class MediaCodecAdapterSupplier implements Supplier {

    public final int caseIndex;

    public final int argument;

    @Override
    public final Object get() {
        int argument = this.argument;
        switch (this.caseIndex) {
            case 0:
                return AsynchronousMediaCodecAdapter.Factory.a(argument);
            default:
                return AsynchronousMediaCodecAdapter.Factory.b(argument);
        }
    }

    /**
     * The argument comes first and the index second, which is the reverse of the field order.
     */
    public MediaCodecAdapterSupplier(int argument, int caseIndex) {
        this.caseIndex = caseIndex;
        this.argument = argument;
    }
}
