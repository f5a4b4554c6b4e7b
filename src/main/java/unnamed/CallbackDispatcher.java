/*
 * Adapts one object to several single-method listener interfaces, each instance carrying a target
 * and an int argument fixed at construction. invoke uses kind to choose how the callback argument
 * is combined with target and arg. perform treats target as a SideSheetBehavior and arg as the
 * state to set. onTracksSelected treats target as a Player and arg as the track type to
 * reconfigure. Each method casts target without a check, so only the interface method that matches
 * the stored target can be used.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import quabevio.melvovio.databaseOptimization.viewModels.MigrationStepCallback;
import quabevio.melvovio.util.OTCommandUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.material.sidesheet.SideSheetBehavior;

import core.otFoundation.analytics.AnalyticsParam;

import java.util.Map;

// Shared implementation of several single-method interfaces; `kind` selects the call that invoke makes:
//   0        analytics parameter
//   1        fetch-info result
//   3-4      player listener notifications
//   other    migration progress, halved when arg > 0
public final class CallbackDispatcher
		implements Callback,
		AccessibilityViewCommand, ListenerSet.Event, TrackSelectionDialogBuilder.DialogCallback {

	public final int kind;
	public final int arg;
    public final Object target;

    /**
     * Used for migration progress; kind 6 matches no case, so invoke takes the default branch.
     */
    public CallbackDispatcher(int arg, MigrationStepCallback target) {
		this.kind = 6;
		this.arg = arg;
		this.target = target;
	}

	/**
	 * target must have the type that the chosen kind casts it to, otherwise the ClassCastException
	 * appears only when invoke runs.
	 */
	public CallbackDispatcher(Object target, int arg, int kind) {
        this.kind = kind;
		this.target = target;
		this.arg = arg;
	}

	@Override
	public void invoke(Object obj) {
        int arg = this.arg;
		Object s = target;
		switch (kind) {
			case 0:
				AnalyticsParam.addIntParam((String)s, arg, (JsonObjectWrapper)obj);
			break;
			case 1:
				OTCommandUtils.showFetchInfoResult((Context)s, arg, (Boolean)obj);
			return;
			case 3:
				((Player.Listener)obj).onMediaItemTransition((MediaItem)s, arg);
			return;
			case 4:
				// The player state type is protected in the library, so its public timeline field is
				// read by name.
				try {
					((Player.Listener)obj).onTimelineChanged((Timeline)s.getClass().getField("timeline").get(s), arg);
				} catch (ReflectiveOperationException e) {
					// Wrapping keeps invoke free of checked exceptions, and a missing or
					// inaccessible field fails loudly instead of dropping the notification.
					throw new IllegalStateException(e);
				}
			return;
			default: {
				Double progress = (Double)obj;
				String ss = DailyReadingManager.dailyReadingTitle;
				MigrationStepCallback cb = (MigrationStepCallback)s;
			    // A positive arg halves the value, so progress 0.8 is reported as 0.4; zero or a
			    // negative arg passes it through unchanged.
			    if (arg > 0)
				    cb.invoke(progress / 2);
				else
                    cb.invoke(progress);
			}
		}
	}

	@Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((SideSheetBehavior) target).setState(arg);
        // Returning true reports the accessibility action as handled.
        return true;
	}

	@Override
	public void onTracksSelected(boolean isDisabled, Map trackSelections) {
        Player player = (Player)(target);
        TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon();
        // Here arg is the track type, and its disabled flag follows the dialog's choice.
        parametersBuilder.setTrackTypeDisabled(arg, isDisabled);
        // Clearing first stops overrides for this type from earlier selections from surviving next
        // to the newly chosen ones.
        parametersBuilder.clearOverridesOfType(arg);
        for (Object override : trackSelections.values()) {
            parametersBuilder.addOverride((TrackSelectionOverride)override);
        }
        // The rebuilt parameters replace the player's current ones in a single call.
        player.setTrackSelectionParameters(parametersBuilder.build());
	}



}
