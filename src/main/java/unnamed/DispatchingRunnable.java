package unnamed;

import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView;

/**
 * Runnable that routes one stored receiver and argument to a static handler chosen by opcode.
 */
public final class DispatchingRunnable implements Runnable {
    public final Object receiver;
    public final Object argument;
    public final int opcode;

    public DispatchingRunnable(Object receiver, int opcode, String argument) {
        this.opcode = opcode;
        this.argument = argument;
        this.receiver = receiver;
    }

    public DispatchingRunnable(Object receiver, Object argument, int opcode) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Only opcode 0 has a handler; any other value does nothing.
        final int i = opcode;
        final Object r = this.receiver;
        final Object s = this.argument;
        
        switch (i) {
            case 0:
                AbstractTextEngineWebView.evaluateJavascriptOnPage((AbstractTextEngineWebView) r, (String) s);
                break;
        }
    }
}
