/*
 * Click listener that hands the clicked view, with the stored NavController and
 * AppBarConfiguration, to one of two NavigationUI handlers picked by kind.
 */
package unnamed;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

public final class NavigationClickListener implements View.OnClickListener {
	public final int kind;

	public final AppBarConfiguration configuration;

	public final NavController navController;

	public NavigationClickListener(NavController navController, AppBarConfiguration configuration, int kind) {
		this.kind = kind;
		this.navController = navController;
		this.configuration = configuration;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0:
				NavigationUI.d(navController, configuration, view);
				return;
			// Any kind other than 0, negatives included, uses f.
			default:
				NavigationUI.f(navController, configuration, view);
		}
	}
}
