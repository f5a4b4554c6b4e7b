/*
 * Delivers one player state change to listeners: it pairs a SimpleBasePlayer.State with an integer
 * kind, and for each listener ListenerSet passes in, invoke casts it to Player.Listener and calls
 * the SimpleBasePlayer static method chosen by kind with that state and listener. Kinds 0 to 23
 * each pick their own method; any other value, negative or above 23, falls to the default branch.
 */
package unnamed;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.util.ListenerSet;

public final class StateEventDispatcher implements ListenerSet.Event {
    /**
     * Fixed at construction, so one instance always routes to the same method.
     */
    public final int kind;
    /**
     * The same State object goes to every listener this event is invoked for.
     */
    public final SimpleBasePlayer.State state;

    @Override
    public final void invoke(Object value) {
        // Throws ClassCastException if the set holds anything other than a Player.Listener.
        Player.Listener listener = (Player.Listener) value;
        SimpleBasePlayer.State state = this.state;
        switch (this.kind) {
            case 0:
                SimpleBasePlayer.b(state, listener);
                return;
            case 1:
                SimpleBasePlayer.g(state, listener);
                return;
            case 2:
                SimpleBasePlayer.X(state, listener);
                return;
            case 3:
                SimpleBasePlayer.N(state, listener);
                return;
            case 4:
                SimpleBasePlayer.K(state, listener);
                return;
            case 5:
                SimpleBasePlayer.j(state, listener);
                return;
            case 6:
                SimpleBasePlayer.p(state, listener);
                return;
            case 7:
                SimpleBasePlayer.G(state, listener);
                return;
            case 8:
                SimpleBasePlayer.W(state, listener);
                return;
            case 9:
                SimpleBasePlayer.q(state, listener);
                return;
            case 10:
                SimpleBasePlayer.I(state, listener);
                return;
            case 11:
                SimpleBasePlayer.T(state, listener);
                return;
            case 12:
                SimpleBasePlayer.e0(state, listener);
                return;
            case 13:
                SimpleBasePlayer.w(state, listener);
                return;
            case 14:
                SimpleBasePlayer.V(state, listener);
                return;
            case 15:
                SimpleBasePlayer.m(state, listener);
                return;
            case 16:
                SimpleBasePlayer.f(state, listener);
                return;
            case 17:
                SimpleBasePlayer.u(state, listener);
                return;
            case 18:
                SimpleBasePlayer.o(state, listener);
                return;
            case 19:
                SimpleBasePlayer.d(state, listener);
                return;
            case 20:
                SimpleBasePlayer.t(state, listener);
                return;
            case 21:
                SimpleBasePlayer.A(state, listener);
                return;
            case 22:
                SimpleBasePlayer.h(state, listener);
                return;
            case 23:
                SimpleBasePlayer.b0(state, listener);
                return;
            // Taken for any kind outside 0 to 23, for example 24 or -1.
            default:
                SimpleBasePlayer.n(state, listener);
                return;
        }
    }

    /**
     * State comes first and kind second; kind is not range-checked, so an unknown value only shows
     * up as the default branch when invoke runs.
     */
    public StateEventDispatcher(SimpleBasePlayer.State state, int kind) {
        this.kind = kind;
        this.state = state;
    }
}
