/*
 * Sizes and animates a split-window view that is docked to the bottom in portrait and to the right
 * edge in landscape, and fades a dimmer over the primary area. One instance per activity is built
 * by the five-argument getInstance and then listens on the UX and keyboard buses. Drag events set
 * the view's size and record open and cached sizes. Fullscreen events flip a preference flag and
 * animate to the new layout, and keyboard events resize the view around the soft keyboard. The
 * three pixel sizes are kept in the activity's private preferences, while the fullscreen flag
 * lives in the default shared preferences.
 */
package quabevio.melvovio.UXControl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.DrawerLockEvent;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.fragments.mainToolbar.repo.MainToolbarRepo;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.splitWindow.bottomBar.SplitWindowBottomBarController;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.dp2px;
import quabevio.melvovio.util.keyboard.events.FullscreenCloseSplitEvent;
import quabevio.melvovio.util.keyboard.events.FullscreenSplitEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class DraggerPosition {
    private final Activity mActivity;
    private final View mView;
    /**
     * Size of the split view in pixels: height in portrait, width in landscape. Leaving fullscreen
     * animates or lays out back to this value, and closing from fullscreen sets it to 0.
     */
    private int mPosition;
    /**
     * Last dragged size, kept above the minimum by setCachedPosition and only exposed through
     * getCachedPosition here.
     */
    private int mCachedPosition;
    /**
     * Size recorded by drag events while the split is open; the drag handler copies it into
     * mPosition after the setter has applied its minimum.
     */
    private int mOpenPosition;
    /**
     * Replaced, and the old instance removed from both buses, whenever getInstance receives a
     * different activity.
     */
    private static DraggerPosition singletonObject;
    /**
     * Computed once per instance from the orientation at construction. It is the default for
     * missing preference keys and the replacement for sizes at or below the minimum.
     */
    private int mInitialPosition;
    /**
     * Shown with the drag percent as alpha on SPLIT_FULLSCREEN drags, and made visible in
     * fullscreen and while typing in portrait.
     */
    private final View mPrimaryDimmer;
    /**
     * Only made visible, with the drag percent as alpha, by SPLIT_CLOSE drag events.
     */
    private final View mSplitDimmer;
    /**
     * Activity-private preferences holding the three sizes; persist fetches them again before
     * writing.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Values compared with UXDraggerPositionEvent.getFlag. Only SPLIT_FULLSCREEN and SPLIT_CLOSE
     * get their own branch, and every other flag falls through to the open-split branch.
     */
    public static final int SPLIT_FULLSCREEN = 1;
    /**
     * Stored in the default shared preferences, not the activity ones, so neither persist nor the
     * constructor reads or writes it.
     */
    private static final String IS_SPLIT_FULLSCREEN = "IS_SPLIT_FULLSCREEN";

    /**
     * Stored positions at or below this size (in dp) fall back to the initial position.
     */
    private static final int SPLIT_MINIMUM_OPEN_HEIGHT = 43;
    public static final int SPLIT_RESIZE = 2;
    public static final int SPLIT_CLOSE = 3;
    public static final int SPLIT_UNSPECIFIED = 4;

    /**
     * Returns whichever instance the five-argument overload last built, or null if it has never
     * run.
     */
    public static DraggerPosition getInstance() {
        return singletonObject;
    }

    @Subscribe
    public void onEvent(UXDraggerPositionEvent event){
        if(isFullscreen()){
            // The Handler is bound to the looper of the thread that delivers the event.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFullscreen();
                }
            }, 250);
            return;
        }
        // At this point the layout receives the raw position, even one below the minimum that the
        // setters further down will replace.
        int position = event.getPosition();
        RelativeLayout.LayoutParams params;
        if(event.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            params = new RelativeLayout.LayoutParams(position, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mView.setLayoutParams(params);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mView.setLayoutParams(params);
        }
        if(event.getFlag() == SPLIT_FULLSCREEN){
            mPrimaryDimmer.setVisibility(View.VISIBLE);
            mPrimaryDimmer.setAlpha(event.getPercent());
        } else if(event.getFlag() == SPLIT_CLOSE){
            mSplitDimmer.setVisibility(View.VISIBLE);
            mSplitDimmer.setAlpha(event.getPercent());
        } else if(SplitWindowControl.getInstance().isOpen()){
            // The open size is set first so setPosition copies the clamped value. For example,
            // with 43 dp equal to 86 px, a drag to 80 px leaves the view at 80 px but stores
            // mInitialPosition in all three fields.
            setOpenPosition(position);
            setCachedPosition(position);
            setPosition(getOpenPosition());
            mPrimaryDimmer.setVisibility(View.GONE);
            mSplitDimmer.setVisibility(View.GONE);
        }
    }
    /**
     * Only the first call for an activity builds the instance, and arguments on later calls for it
     * are ignored; another activity (one recreated) gets a new instance, and the old one leaves the
     * buses. The no-argument getInstance returns null until this has run once.
     */
    public static DraggerPosition getInstance(Activity activity, View v, Button b, View primaryDimmer, View splitDimmer){
        // Identity comparison: a recreated activity is a new object, so it gets a fresh instance
        // bound to its own views.
        if(singletonObject == null || singletonObject.mActivity != activity){
            // The old instance leaves both buses so events no longer resize views of the previous
            // activity.
            if(singletonObject != null){
                UXEventBus.getDefault().unregister(singletonObject);
                KeyBoardEventBus.getDefault().unregister(singletonObject);
            }
            singletonObject = new DraggerPosition(activity, v, b, primaryDimmer, splitDimmer);
        }
        return singletonObject;
    }

    @Subscribe
    public void onEvent(FullscreenSplitEvent event){
        setFullscreenSplit(!isFullscreen());
        animateFullscreen();
        SplitWindowBottomBarController.INSTANCE.animateBottomBarState();
    }

    @Subscribe
    public void onEvent(FullscreenCloseSplitEvent event){
        setFullscreenSplit(false);
        SplitWindowControl.getInstance().setOpen(false);
        setPosition(0);
        animateFullscreen();
        SplitWindowBottomBarController.INSTANCE.animateBottomBarState();
    }
    @Subscribe
    public void onEvent(KeyBoardStateChangeEvent event){
        RelativeLayout.LayoutParams params;
        Rect r = event.getVisableScreenSize();
        int container = FragmentTracker.getInstance().focusedContainer();
        if (container == R.id.split_window_fragment_container
                || container == R.id.resourceguide_holder_fragment_container
                || container == R.id.parrellel_holder_fragment_container
                || container == R.id.notes_holder_fragment_container
                || container == R.id.lookup_holder_fragment_container) {

            // The orientation is read from the activity configuration at event time, not from the
            // orientation stored in the event.
            boolean portrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (event.isVisable()) {
                if(portrait){
                    int noteResidue = dp2px.get(mView, 83);
                    // The view fills the visible frame minus 83 dp. For example, at 2 px per dp, a
                    // visible height of 1600 px gives 1600 − 166 = 1434 px.
                    int screenDimmension = r.height() - noteResidue;
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenDimmension);
                    // The bottom margin lifts the view above the keyboard. The next layout set by
                    // this class builds fresh params and drops this margin.
                    params.bottomMargin = event.keyboardHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mView.setLayoutParams(params);
                    UXEventBus.getDefault().post(new MainToolbarRepo.Companion.CloseToolbar());
                    SplitWindowBottomBarController.INSTANCE.animateBottomBarState();
                    UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
                    mPrimaryDimmer.setVisibility(View.VISIBLE);
                    // Saves the three stored sizes; none of them changes in this branch, and the
                    // keyboard layout itself is not stored.
                    persist();
                } else {
                    // Keeps the stored width and limits the height to the visible frame so the
                    // view stops at the keyboard.
                    params = new RelativeLayout.LayoutParams(getPosition(), r.height());
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mView.setLayoutParams(params);
                    persist();
                }

            } else {
                // Keyboard closed in fullscreen: the view is sized to the visible frame minus 83
                // dp. In landscape this happens only when the split is open.
                if(isFullscreen()){
                    int noteResidue = dp2px.get(mView, 83);
                    int screenDimmension;
                    if(portrait) {
                        screenDimmension = r.height() - noteResidue;
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenDimmension);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mView.setLayoutParams(params);

                    }
                    else if (SplitWindowControl.getInstance().isOpen()){
                        screenDimmension = r.width() - noteResidue;
                        params = new RelativeLayout.LayoutParams(screenDimmension, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        mView.setLayoutParams(params);
                    }
                } else {
                    // Not in fullscreen: the dimmer becomes INVISIBLE, not GONE, and the stored
                    // size is restored only if the split is open.
                    mPrimaryDimmer.setVisibility(View.INVISIBLE);
                    if(portrait){
                        if(SplitWindowControl.getInstance().isOpen()){
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mView.setLayoutParams(params);
                        }
                    }
                    else{
                        if (SplitWindowControl.getInstance().isOpen()) {
                            params = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            mView.setLayoutParams(params);
                        }
                    }
                }
            }
        } else {
            // Focus outside the split containers: only a hidden keyboard is handled, and in
            // landscape fullscreen the split-open check is skipped.
            boolean portrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (!event.isVisable()) {
                if(isFullscreen()){
                    int noteResidue = dp2px.get(mView, 83);
                    int screenDimmension;
                    if(portrait){
                        screenDimmension = r.height() - noteResidue;
                        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenDimmension);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mView.setLayoutParams(params);

                    } else {
                        screenDimmension = r.width() - noteResidue;
                        params = new RelativeLayout.LayoutParams(screenDimmension, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        mView.setLayoutParams(params);
                    }
                } else {
                    mPrimaryDimmer.setVisibility(View.INVISIBLE);
                    if(portrait){
                        if(SplitWindowControl.getInstance().isOpen()){
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mView.setLayoutParams(params);
                        }
                    }
                    else{
                        if (SplitWindowControl.getInstance().isOpen()) {
                            params = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            mView.setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes are read from preferences before mView is assigned. Any missing key falls back to the
     * computed initial position. Registers on both buses; getInstance unregisters it when another
     * activity builds its own.
     */
    private DraggerPosition(Activity activity, View v, Button b, View primaryDimmer, View splitDimmer){
        mActivity = activity;
        mSharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Must run before the reads below, because it supplies their default and the setters
        // compare against it.
        mInitialPosition = calculateInitialPosition(mActivity);
        // Read without the minimum check, so a stored 0 left by a fullscreen close stays 0.
        mPosition = mSharedPreferences.getInt(SCROLL_POS, mInitialPosition);
        // Routed through the setters, so stored values at or below 43 dp become mInitialPosition.
        setCachedPosition(mSharedPreferences.getInt(CACHED_SCROLL_POS, mInitialPosition));
        setOpenPosition(mSharedPreferences.getInt(OPEN_SCROLL_POS, mInitialPosition));
        mView = v;
        mPrimaryDimmer = primaryDimmer;
        mSplitDimmer = splitDimmer;
        UXEventBus.getDefault().register(this);
        KeyBoardEventBus.getDefault().register(this);
    }

    private int calculateInitialPosition(Activity activity) {
        // Landscape or undefined orientation returns a fixed 700 px. Portrait sizes the
        // bottom-docked height from the screen width: width × 0.26186132 × 0.75 plus 280 dp in
        // pixels, capped at 1500 dp. For example, a 1080 px width contributes about 212 px before
        // the dp terms are added.
        int orientation = activity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED){
            return 700;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int deviceSize = metrics.widthPixels;
            float base = UIUtils.convertDpToPixels(136);
            float margin = UIUtils.convertDpToPixels(32);
            float splitPercent = .75f; // 75%
            float sfactor = .26186132f;
            float baseSizeDp = deviceSize * sfactor * splitPercent + (margin + base);
            baseSizeDp += UIUtils.convertDpToPixels(112);
            int max = (int) UIUtils.convertDpToPixels(1500);
            if(baseSizeDp > max){
                baseSizeDp = max;
            }
            // final say on the default location of the drawer...
            return Math.max((int)baseSizeDp, SPLIT_MINIMUM_OPEN_HEIGHT);
        }
    }
    /**
     * Static bridges that let the anonymous animator listeners reach the private update methods
     * and the dimmer.
     */
    public static void applyDimmerAnimation(DraggerPosition draggerPosition, ValueAnimator valueAnimator){
        draggerPosition.onDimmerAnimationUpdate(valueAnimator);
    }
    public static void applySplitAnimation(DraggerPosition draggerPosition, ValueAnimator valueAnimator){
        draggerPosition.onSplitAnimationUpdate(valueAnimator);
    }
    public static View getPrimaryDimmer(DraggerPosition draggerPosition){
        return draggerPosition.mPrimaryDimmer;
    }
    private void onDimmerAnimationUpdate(ValueAnimator valueAnimator){
        // The cast holds because getDimmerAnimator builds the animator with ofFloat.
        float value = (Float) valueAnimator.getAnimatedValue();
        mPrimaryDimmer.setAlpha(value);
    }

    private void onSplitAnimationUpdate(ValueAnimator valueAnimator){
        // Each frame builds fresh params, so any margin set by the keyboard path is cleared during
        // the animation.
        int value = (Integer)valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams params;
        if(mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params = new RelativeLayout.LayoutParams(value, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mView.setLayoutParams(params);
    }

    public void animateFullscreen(){
        // mode is captured once, so both listener callbacks post the same lock value even if the
        // flag changes mid-animation. Building the split animator already has side effects: in
        // fullscreen it posts the toolbar close, shows the dimmer and persists. Both animators run
        // 300 ms together. onAnimationCancel and onAnimationRepeat do nothing.
        boolean mode = isFullscreen();
        ValueAnimator splitAnimator = getSplitAnimator();
        ValueAnimator dimmerAnimator = getDimmerAnimator();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                DisplayMapping.Instance().setScrollState(true);
                DraggerPosition.getPrimaryDimmer(DraggerPosition.this).setVisibility(View.VISIBLE);
                // At start the animated value equals the start value, so the dimmer is shown at
                // its initial alpha before the first frame.
                float value = (Float) dimmerAnimator.getAnimatedValue();
                DraggerPosition.getPrimaryDimmer(DraggerPosition.this).setAlpha(value);

                UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
                UXEventBus.getDefault().post(new DrawerLockEvent(mode));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                DisplayMapping.Instance().setScrollState(false);
                // At the end the dimmer stays visible only when entering fullscreen, and the
                // drawer lock event is posted again with the same mode.
                int visability = (mode) ? View.VISIBLE : View.GONE;
                DraggerPosition.getPrimaryDimmer(DraggerPosition.this).setVisibility(visability);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().updateDraggerVisibility();
                UXEventBus.getDefault().post(new DrawerLockEvent(mode));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.playTogether(splitAnimator, dimmerAnimator);
        animatorSet.start();
    }

    @Override
    public void finalize() throws Throwable {
        try{
            UXEventBus.getDefault().unregister(this);
            KeyBoardEventBus.getDefault().unregister(this);
        } finally {
            super.finalize();
        }
    }

    /**
     * Keys in the activity-private preferences; persist writes the first three and the constructor
     * reads them.
     */
    private static final String SCROLL_POS = "NEW_SPLIT_SCROLL_POS";
    private static final String CACHED_SCROLL_POS = "NEW_SPLIT_CACHED_SCROLL_POS";
    private static final String OPEN_SCROLL_POS = "NEW_SPLIT_OPEN_SCROLL_POS";
    private static final String SPLIT_IS_OPEN = "SPLIT_IS_OPEN";

    public int getCachedPosition() {
        return mCachedPosition;
    }

    private ValueAnimator getSplitAnimator(){
        // In fullscreen the target is the visible frame height (portrait) or width (landscape)
        // minus 48 dp. For example, 1800 px − 144 px at 3 px per dp gives 1656 px. Otherwise the
        // target is mPosition. The start value is always the view's current layout dimension.
        int from = 0;
        int to = 0;
        if(isFullscreen()){
            Rect r = ActivityManager.Instance().GetAsQuabeVioMainActivity().getVisibleDisplayFrame();
            int noteResidue = dp2px.get(mView, 48);
            if(mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                int screenDimmension = r.height() - noteResidue;
                from = mView.getLayoutParams().height;
                to = screenDimmension;
            }
            else{
                int screenDimmension = r.width() - noteResidue;
                from = mView.getLayoutParams().width;
                to = screenDimmension;
            }
            UXEventBus.getDefault().post(new MainToolbarRepo.Companion.CloseToolbarAndStudyBar());
            mPrimaryDimmer.setVisibility(View.VISIBLE);
            persist();
        } else {
            if (mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                from = mView.getLayoutParams().height;
                to = getPosition();
            } else {
                // Leaving fullscreen in landscape makes the horizontal dragger visible before the
                // animation starts.
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);
                from = mView.getLayoutParams().width;
                to = getPosition();

            }
            mPrimaryDimmer.setVisibility(View.GONE);
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                DraggerPosition.applySplitAnimation(DraggerPosition.this, valueAnimator);
            }
        });
        return animator;
    }

    public ValueAnimator getDimmerAnimator(){
        // Fades from 1 to 0 by default. Entering fullscreen fades from the dimmer's current alpha
        // to 1, so a partial drag fade continues smoothly.
        float from = 1;
        float to = 0;
        if(isFullscreen()){
            from = mPrimaryDimmer.getAlpha();
            to = 1;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                DraggerPosition.applyDimmerAnimation(DraggerPosition.this, valueAnimator);
            }
        });
        return animator;
    }

    public int getOpenPosition() {
        return mOpenPosition;
    }

    public int getPosition() {
        return mPosition;
    }

    public void hidePrimaryDimmer() {
        mPrimaryDimmer.setVisibility(View.GONE);
    }
    public boolean isFullscreen(){
        // Read fresh on every call, defaulting to false, so the flag survives instance rebuilds
        // and restarts.
        return PreferenceManager.getDefaultSharedPreferences(mView.getContext()).getBoolean(IS_SPLIT_FULLSCREEN, false);
    }
    public void persist(){
        // commit() writes synchronously on the calling thread, so the values are on disk when it
        // returns.
        mSharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SCROLL_POS, mPosition);
        editor.putInt(CACHED_SCROLL_POS, mCachedPosition);
        editor.putInt(OPEN_SCROLL_POS, mOpenPosition);
        editor.commit();
    }
    public void setCachedPosition(int cachedPosition) {
        // Sizes must exceed 43 dp converted to pixels. At 2 px per dp, 86 becomes mInitialPosition
        // and 87 is kept.
        if(cachedPosition > UIUtils.convertDpToPixels(SPLIT_MINIMUM_OPEN_HEIGHT)){
            mCachedPosition = cachedPosition;
        } else {
            mCachedPosition = mInitialPosition;
        }

    }
    public void setFullscreenSplit(boolean value){
        // Writes the flag asynchronously with apply(); isFullscreen sees the new value
        // immediately.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mView.getContext()).edit();
        editor.putBoolean(IS_SPLIT_FULLSCREEN, value);
        editor.apply();
    }
    /**
     * Applies the same 43 dp rule as setCachedPosition.
     */
    public void setOpenPosition(int openPosition) {
        if(openPosition > UIUtils.convertDpToPixels(SPLIT_MINIMUM_OPEN_HEIGHT)){
            mOpenPosition = openPosition;
        } else {
            mOpenPosition = mInitialPosition;
        }

    }

    public void setPosition(int position) {
        // Unlike the other setters there is no minimum, so 0 is accepted as-is.
        mPosition = position;
    }
    public void updateFullscreen(){
        // Applies the same targets as the split animator, but instantly, using 48 dp in fullscreen
        // or mPosition otherwise. In landscape it shows the horizontal dragger in both modes, and
        // it always posts the drawer lock event with the mode.
        RelativeLayout.LayoutParams params;
        boolean mode = isFullscreen();
        if(mode){
            Rect r = ActivityManager.Instance().GetAsQuabeVioMainActivity().getVisibleDisplayFrame();
            int noteResidue = dp2px.get(mView, 48);
            if(mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                int screenDimmension = r.height() - noteResidue;
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenDimmension);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else{
                int screenDimmension = r.width() - noteResidue;
                params = new RelativeLayout.LayoutParams(screenDimmension, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);

            }
            mView.setLayoutParams(params);
            UXEventBus.getDefault().post(new MainToolbarRepo.Companion.CloseToolbarAndStudyBar());
            mPrimaryDimmer.setVisibility(View.VISIBLE);
            persist();
        } else {
            if (mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);
            }
            mView.setLayoutParams(params);
            mPrimaryDimmer.setVisibility(View.GONE);
        }
        UXEventBus.getDefault().post(new DrawerLockEvent(mode));
    }
}
