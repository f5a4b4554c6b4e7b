/*
 * Forwards lifecycle events to one of five static handlers chosen by kind. Each handler receives
 * the stored target cast to the type it expects: a FragmentNavigator, a MutableStateFlow, a
 * NavController, a SavedStateRegistry or an AbstractComposeView.
 */
package unnamed;

import androidx.compose.ui.platform.AbstractComposeView;
import androidx.compose.ui.platform.ViewCompositionStrategy_androidKt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.savedstate.SavedStateRegistry;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class LifecycleDispatcher implements LifecycleEventObserver {
	public final int kind;

	/**
	 * Its runtime type must match kind, because a mismatch throws ClassCastException at the first
	 * event rather than at construction.
	 */
	public final Object target;

	public LifecycleDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onStateChanged(LifecycleOwner param1, Lifecycle.Event param2) {
		switch (kind) {
			case 0:
				FragmentNavigator.b((FragmentNavigator) target, param1, param2);
				return;
			case 1:
				Lifecycle.a((MutableStateFlow) target, param1, param2);
				return;
			case 2:
				NavController.a((NavController) target, param1, param2);
				return;
			case 3:
				SavedStateRegistry.a((SavedStateRegistry) target, param1, param2);
				return;
			// Kind 4, and any value outside 0 to 3, lands here and needs an AbstractComposeView
			// target.
			default:
				ViewCompositionStrategy_androidKt.a((AbstractComposeView) target, param1, param2);
		}
	}
}
