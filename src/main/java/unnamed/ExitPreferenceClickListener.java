package unnamed;

import android.view.View;

import com.melvovio.bible.ui.settings.ExitPreference;

/**
 *
 * Click listener that forwards clicks to an {@link ExitPreference}
 *
 * @see View.OnClickListener
 *
 */
public final class ExitPreferenceClickListener implements View.OnClickListener {

  /**
   *
   * Selects the handler to call
   *
   * <table>
   *   <tr><th>ID</th><th>Calls</th></tr>
   *
   *   <tr><td>{@code 0}</td><td>{@code ExitPreference.dismissAndRestart}</td></tr>
   *   <tr><td>any other value</td><td>{@code ExitPreference.dismissDialog}</td></tr>
   * </table>
   *
   */
  public final int id;

  /**
   * The preference whose handler is called.
   */
  public final ExitPreference preference;

  public ExitPreferenceClickListener(ExitPreference preference, int id) {
    this.id = id;
    this.preference = preference;
  }

  /**
   * Any id other than 0 dismisses the dialog without a restart.
   */
  @Override
  public final void onClick(View view) {
    switch (this.id) {
    case 0:
      ExitPreference.dismissAndRestart(this.preference, view);
      return;
    default:
      ExitPreference.dismissDialog(this.preference, view);
      return;
    }
  }
}
