package unnamed;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Signal handler that takes no action on the signals it receives.
 **/
public final class SignalHandlerStub implements SignalHandler
{
/**
 * The signal is ignored.
 */
@Override
public final void handle(Signal signal)
{
}
}
