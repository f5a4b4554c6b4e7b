/*
 * Keeps a shared list of registered WebTextEngineFragment instances and recomputes their view
 * padding from the display size when a split window opens or closes, the toolbar lock changes, or
 * a fragment registers. updatePadding measures the display once and derives top, bottom, left and
 * right insets for window types 1 and 2. It applies them to each fragment's root view, tints that
 * view from the colour themer, and posts a MainPaddingEvent for type 1. Reading-mode events only
 * repaint the padding background. The instance comes from Instance(), whose constructor subscribes
 * it to the UX and reading-mode buses.
 */
package quabevio.melvovio.fragments.textEngine.util;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.ToolBarLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeThemeEnum;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.bridge.AndroidColorThemer;

import core.otReader.readerSettings.otColorThemer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AppSession;
import unnamed.HighlightColor;

/**
 * Singleton class for managing padding for the text engine.
 * It has many responsibilities, all to achieve a simple goal: set padding for the text engine.
 */
public class TextEnginePaddingControl {
	/**
	 * Set lazily by Instance() without any locking.
	 */
	static TextEnginePaddingControl singletonObject;

	@Subscribe
	public void onEvent(CloseSplitEvent e) {
		QuabeVioMainActivity activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
		// Opening or closing a split changes the horizontal ratios and the type-1 bottom inset, so
		// padding is recomputed using the toolbar lock state read from the main activity.
		updatePadding(MainToolbarRepo.Companion.GetDeprecatedToolbarLocked(activity));
	}

	@Subscribe
	public void onEvent(OpenSplitEvent e) {
		QuabeVioMainActivity activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
		updatePadding(MainToolbarRepo.Companion.GetDeprecatedToolbarLocked(activity));
	}

	@Subscribe
	public void onEvent(ToolBarLockEvent event) {
		// Posting to the main looper makes the view updates run on the UI thread whichever thread
		// posted the event; the event's own lock flag is used instead of re-reading the repo.
		new Handler(Looper.getMainLooper()).post(() -> updatePadding(event.isLocked()));
	}

	@Subscribe
	public void onEvent(ReadingModeEvent event) {
		// Only the background is repainted here; padding sizes stay as they are, and fragments
		// without a web view are skipped.
		for (OTFragment frag : TextEnginePaddingControl.engines) {
			if (frag instanceof WebTextEngineFragment) {
				WebTextEngineFragment engine = (WebTextEngineFragment) frag;
				View holder = engine.getView();
				if (engine.getWebView() != null)
					setPaddingBackground(holder, engine.getmWinType(), event.getReadingMode());
			}
		}
	}

	/**
	 * Picks a themer colour id by window type: type 1, types 2 and 7, and type 3 each get their
	 * own id. Any other type leaves color null, so the background is left unchanged.
	 */
	private void setPaddingBackground(View layout, int winType, int theme) {
		AndroidColorThemer colorThemer = (AndroidColorThemer) otColorThemer.CreateColorThemer();
		HighlightColor color = null;
		if (winType == 1) {
			color = colorThemer.GetColorForId(402, theme);
		} else if (winType == 2 || winType == 7) {
			color = colorThemer.GetColorForId(410, theme);
		} else if (winType == 3) {
			color = colorThemer.GetColorForId(406, theme);
		}
		if (color != null) {
			layout.setBackgroundColor(color.toNativeColor());
		}
	}

	/**
	 * Returns zero unless session flag 145 is set. Otherwise the main window (type 1) gets a fixed
	 * 32 dp when the toolbar is locked and no split is open, or else 1% of height. Other windows
	 * and a null fragment get 2%. Example: height 2000 for a non-main window gives 40.
	 */
	public int bottomPadding(boolean locked, WebTextEngineFragment frag, int height) {
		float bottomPadding = 0;
		if (AppSession.getInstance().getBool(145, false)) {
			if (frag != null && frag.mWinType == 1) {
				if (locked && !SplitWindowControl.getInstance().isOpen()) {
					bottomPadding = UIUtils.convertDpToPixels(32.0f);
				} else {
					bottomPadding = height * .01f;
				}
			} else {
				bottomPadding = height * .02f;
			}
		}
		return (int) bottomPadding;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			UXEventBus.getDefault().unregister(this);
			ReadingModeBus.getDefault().unregister(this);
		} finally {
			super.finalize();
		}
	}

	/**
	 * Takes a fraction of display width: 2% on a phone or 2.25% otherwise in landscape with a
	 * split open, else 4.5% or 5.5%. The value is truncated, then 20 pixels are subtracted.
	 * Example: phone, width 1080, no split: 48.6 becomes 48, then 28.
	 */
	public int leftPadding(OTFragment frag, int width) {
		float leftPadding;
		int orientation = frag.requireContext().getResources().getConfiguration().orientation;
		if (SplitWindowControl.getInstance().isOpen() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (UIUtils.isPhone()) {
				leftPadding = width * .02f;
			} else {
				leftPadding = width * .0225f;
			}
		} else {
			if (UIUtils.isPhone()) {
				leftPadding = width * .045f;
			} else {
				leftPadding = width * .055f;
			}
		}
		return (int) leftPadding - 20;
	}

	public void register(OTFragment frag) {
		// Non-web fragments and duplicates are ignored. After adding, the posted ToolBarLockEvent
		// reaches this instance's own handler and so runs updatePadding for every engine, the new
		// one included.
		if (frag instanceof WebTextEngineFragment && !engines.contains(frag)) {
			engines.add(frag);
			boolean locked = MainToolbarRepo.Companion.GetDeprecatedToolbarLocked(ActivityManager.Instance().GetAsQuabeVioMainActivity());
			UXEventBus.getDefault().post(new ToolBarLockEvent(locked));
		}
	}

	/**
	 * Same scheme as leftPadding, but without a split the ratios are 4% and 4.5%, so the right
	 * inset comes out narrower than the left.
	 */
	public int rightPadding(OTFragment frag, int width) {
		float rightPadding;
		int orientation = frag.requireContext().getResources().getConfiguration().orientation;
		if (SplitWindowControl.getInstance().isOpen() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (UIUtils.isPhone()) {
				rightPadding = width * .02f;
			} else {
				rightPadding = width * .0225f;
			}
		} else {
			if (UIUtils.isPhone()) {
				rightPadding = width * .04f;
			} else {
				rightPadding = width * .045f;
			}
		}
		return (int) rightPadding - 20;
	}

	public int topPadding(int height) {
		// Gives 1.5% of display height when session flag 145 is set, else no top inset; for
		// example, height 2000 gives 30.
		if (AppSession.getInstance().getBool(145, false)) {
			return (int) (height * .015f);
		} else {
			return 0;
		}
	}

	public void unregister(OTFragment frag) {
		if (frag instanceof WebTextEngineFragment) {
			engines.remove(frag);
		}
	}

	public void updatePadding(boolean locked) {
		// With no engines there is no activity to measure the display from.
		if (engines.isEmpty()) {
			return;
		}
		// The first registered engine's activity supplies the display, and every engine is sized
		// from this one measurement.
		Display display = engines.get(0).requireActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		for (OTFragment frag : TextEnginePaddingControl.engines) {
			if (frag instanceof WebTextEngineFragment) {
				WebTextEngineFragment engine = (WebTextEngineFragment) frag;
				// Only window types 1 and 2 are padded; other types keep whatever padding they
				// already have.
				if (engine.mWinType == 1 ||
						engine.mWinType == 2) {
					int top = topPadding(height);
					int bottom = bottomPadding(locked, engine, height);
					int right = rightPadding(engine, width);
					int left = leftPadding(engine, width);
					View holder = engine.getView();
					int winType = engine.getmWinType();
					// A fragment whose root view or web view is absent is skipped, so padding is
					// applied only once both exist.
					if (engine.getWebView() != null && holder != null) {
						holder.setPadding(left, top, right, bottom);
						//need to set background color to padding
						setPaddingBackground(holder, winType,
								((ReadingModeThemeEnum) ReadingModeUtils.Companion.getInstance().getReadingMode().getValue()).getId());
						// Only the type-1 engine broadcasts its horizontal padding.
						if (winType == 1)
							UXEventBus.getDefault().post(new MainPaddingEvent(left, right));
					}
				}
			}
		}
	}

	private TextEnginePaddingControl() {
		UXEventBus.getDefault().register(this);
		ReadingModeBus.getDefault().register(this);
	}

	/**
	 * Returns an instance of TextEnginePaddingControl. There should only ever be one instance for an app and that instance should
	 * come from this function.
	 *
	 * @return an instance of TextEnginePaddingControl
	 */
	public static TextEnginePaddingControl Instance() {
		if (singletonObject == null) {
			singletonObject = new TextEnginePaddingControl();
		}
		return singletonObject;
	}

	/**
	 * Carries the left and right pixel padding just applied to a type-1 engine.
	 */
	public static class MainPaddingEvent {
		public int paddingLeft;
		public int paddingRight;

		public MainPaddingEvent(int pl, int pr) {
			paddingLeft = pl;
			paddingRight = pr;
		}
	}

	/**
	 * Static and unsynchronized. register keeps out duplicates, and list order decides which
	 * engine's activity is used to measure the display.
	 */
	private static final List<OTFragment> engines = new ArrayList<>();
}
