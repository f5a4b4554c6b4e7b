package com.melvovio.bible;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;

import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.util.ReadingModeUtils;

/**
 * The base of the app's activities: each is laid out edge to edge, with system bar icons that
 * follow the app's reading mode rather than the system's night mode.
 */
public class BaseActivity extends AppCompatActivity {

    /** The toolbar container that subclasses look up in their layouts; null until then. */
    protected ToolBarContainer mToolbarContainer;

    /**
     * The Resources argument is unused; dark mode comes from ReadingModeUtils.
     */
    public static Boolean isDarkMode2(Resources resources) {
        return ReadingModeUtils.Companion.getInstance().isDarkMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        edgeToEdge();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncEventNotifier.activityResumed();
    }

    @Override
    protected void onPause() {
        SyncEventNotifier.activityPaused();
        super.onPause();
    }

    /**
     * Lays the window out edge to edge with transparent system bars; called again when the reading
     * mode changes so the bar icons follow it.
     */
    public void edgeToEdge() {
        EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT, BaseActivity::isDarkMode2));
    }
}
