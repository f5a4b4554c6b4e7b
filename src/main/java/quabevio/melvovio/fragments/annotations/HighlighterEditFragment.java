/*
 * Edits one highlighter record. It loads the record named by the "highlighterID" argument, or
 * creates a new one when that ID is -1, then binds its name, type, intensity, thickness and color
 * to the widgets and writes each edit straight into the record. The radio group switches between
 * type 1 (highlight) and type 2 (underline), and the thickness controls are shown only for
 * underline. The save button and onDestroy both go through save(), which stores the name and type,
 * persists the record and posts a sticky HighlighterModifiedEvent. A newly created record that was
 * never marked for saving is deleted on destroy instead.
 */
package quabevio.melvovio.fragments.annotations;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseEditText;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.fragments.ColorChooserDialogFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import unnamed.HighlightColor;
import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.Highlighter;

public class HighlighterEditFragment extends OTFragment {
    private View intensityFrame;
    private View thicknessFrame;
    private RadioButton radio_type_highlight;
    private RadioButton radio_type_underline;
    private BaseEditText name;
    private View nameContainer;

    private SwatchView highlighter_swatch;
    private SeekBar intensity_bar;
    private SeekBar thickness_bar;
    private FrameLayout thickness_widget_container;

    /**
     * Set by intensity or thickness changes and by the save button. onDestroy reads it to decide
     * whether to call save().
     */
    private boolean mShouldSave = false;
    /**
     * True only when onCreateView created a new record. onDestroy deletes that record unless
     * mShouldSave was set, because saving takes priority.
     */
    private boolean mShouldDelete = false;

    /**
     * Fade duration in milliseconds, passed to the view animator for both showing and hiding the
     * thickness container.
     */
    private final int mDuration = 250;

    /**
     * Assigned in onCreateView and then used by every listener, save() and onDestroy, so all of
     * them assume onCreateView has already run.
     */
    private Highlighter highlighter = null;

    public HighlighterEditFragment() {
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Does not call save() itself; whether edits are persisted or a new record is removed is
        // left to onDestroy and its two flags.
        getContainer().pop(this);
    }

    @Override
    public void reset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle arguments = requireArguments();
        // Bundle.getLong returns 0 when the key is absent, so a missing argument is treated as ID
        // 0 and loaded rather than created.
        long highlighterID = arguments.getLong("highlighterID");

        // An ID of -1 means a new record is created with the localized default name and marked for
        // deletion, so onDestroy removes it unless something sets mShouldSave.
        if (highlighterID == -1)
        {
            mShouldDelete = true;
            highlighter = AnnotationManager.getInstance().createColor(new OtString(getResources().getString(R.string.name)));
        }
        else
        {
            highlighter = AnnotationManager.getInstance().loadHighlightColor(highlighterID);
        }

        mRootView = inflater.inflate(R.layout.highlighter_color_menu, container, false);

        nameContainer = mRootView.findViewById(R.id.highlighter_name_container);
        name = (BaseEditText) mRootView.findViewById(R.id.highlighter_name);
        intensityFrame = mRootView.findViewById(R.id.intensity_frame);
        intensity_bar = (SeekBar) mRootView.findViewById(R.id.intensity_bar);
        thicknessFrame = mRootView.findViewById(R.id.thickness_frame);
        thickness_bar = (SeekBar) mRootView.findViewById(R.id.thickness_bar);
        highlighter_swatch = (SwatchView) mRootView.findViewById(R.id.highlighter_swatch);
        radio_type_highlight = (RadioButton) mRootView.findViewById(R.id.type_highlight);
        radio_type_underline = (RadioButton) mRootView.findViewById(R.id.type_underline);
        thickness_widget_container = (FrameLayout) mRootView.findViewById(R.id.thickness_widget_container);

        RadioGroup brushGroup = (RadioGroup) mRootView.findViewById(R.id.brushid_group);

        Button save = (Button) mRootView.findViewById(R.id.highlight_save_btn);

        // This listener is attached before the initial setChecked calls below, so those calls may
        // fire it too, writing the type back and starting an animation that the non-animated show
        // or hide call then overrides.
        brushGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            long highlightType;

            // Any state other than underline falls back to type 1, matching the fallback used when
            // the stored type is loaded.
            if (radio_type_highlight.isChecked())
            {
                highlightType = 1;
                hideThicknessWidget(true);
            }
            else if (radio_type_underline.isChecked())
            {
                highlightType = 2;
                showThicknessWidget(true);
            }
            else
            {
                highlightType = 1;
                hideThicknessWidget(true);
            }

            // The type is written to the record at once, but mShouldSave is left unchanged here.
            highlighter.setHighlightType(highlightType);
        });

        // Restores the stored type: 1 selects highlight, 2 selects underline, and any other value
        // is shown as highlight. The thickness controls are set without animation.
        if ((highlighter.getInt64AtColumnNamed("highlight_type") == 1))
        {
            radio_type_highlight.setChecked(true);
            radio_type_underline.setChecked(false);
            hideThicknessWidget(false);
        }
        else if ((highlighter.getInt64AtColumnNamed("highlight_type") == 2))
        {
            radio_type_underline.setChecked(true);
            radio_type_highlight.setChecked(false);
            showThicknessWidget(false);
        }
        else
        {
            radio_type_highlight.setChecked(true);
            radio_type_underline.setChecked(false);
            hideThicknessWidget(false);
        }

        name.setText(highlighter.getStringAtColumnNamed("name"));

        // Intensity is set on the swatch before the color, the same order the intensity listener
        // uses when it redraws.
        highlighter_swatch.setIntensity(highlighter.getInt64AtColumnNamed("intensity"));
        highlighter_swatch.SetOTColor(highlighter.getColor());
        highlighter_swatch.setOnClickListener(this::onSwatchClicked);


        // The progress is set before the listener is attached, so loading the stored intensity
        // does not mark the record for saving. The cast keeps only the int range of the stored
        // 64-bit value.
        intensity_bar.setProgress((int) highlighter.getInt64AtColumnNamed("intensity"));
        intensity_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Writes the new intensity, then reads the color back from the record so the
                // swatch redraws with the updated values.
                highlighter.putInt64AtColumnNamed("intensity", seekBar.getProgress());
                highlighter_swatch.setIntensity(seekBar.getProgress());
                highlighter_swatch.SetOTColor(highlighter.getColor());
                mShouldSave = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // pen_thickness is stored from 1 while the bar counts from 0. For example, a stored value
        // of 3 gives progress 2, and the listener adds 1 back to get 3. A stored 0 gives -1, which
        // the SeekBar clamps to its minimum.
        int thick = (int)highlighter.getInt64AtColumnNamed("pen_thickness") - 1;

        thickness_bar.setProgress(thick);
        thickness_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Inverse of the offset above: progress 0 is saved as thickness 1, and progress 4
                // as thickness 5.
                long thickness = seekBar.getProgress() + 1L;

                highlighter.setPenThickness(thickness);
                mShouldSave = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        save.setOnClickListener(this::onSaveClicked);

        // The listener stays registered, so adjustFieldWidths runs after every layout pass, not
        // only the first one.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustFieldWidths);

        // Falls back to the generic toolbar layout when no toolbar layout ID has been set.
        mToolbarID = mToolbarID == 0 ? R.layout.nux_toolbar_generic1 : mToolbarID;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(this::onBackButtonClicked);
        BaseTextView toolbarTitle = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        toolbarTitle.setText(getString(R.string.edit_color));
        if (inActivity()) {
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            toolbarTitle.setFamilyAndStyle("SourceSansPro", "regular");
        }
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        // Both branches wrap the root view the same way; only the non-tablet branch passes
        // MATCH_PARENT layout params, while the tablet branch uses the wrapper's default params.
        if (UIUtils.isTablet()) {
            wrapper = new otFragmentViewWrapper(getActivity(), this);
            wrapper.addView(mRootView);
            return wrapper;
        }

        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    private void delete(Highlighter highlighter ) {
        if (highlighter != null)
            AnnotationManager.getInstance().deleteColor(highlighter);
    }

    private void hideThicknessWidget(boolean animate)
    {
        // Clears the view, forces it visible and fully opaque so the fade starts from alpha 1, and
        // sets GONE only once the fade has ended.
        if (animate)
        {
            thickness_widget_container.clearAnimation();
            thickness_widget_container.setVisibility(View.VISIBLE);
            thickness_widget_container.setAlpha(1.0f);

            thickness_widget_container.animate().alpha(0.0f).setDuration(mDuration)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            thickness_widget_container.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        }
        else
        {
            thickness_widget_container.setVisibility(View.GONE);
        }
    }

    /**
     * Only the red, green and blue parts of the picked color are used. Alpha is fixed at 255 for
     * the swatch and is not written to the record. mShouldSave is not set here.
     */
    private void onColorSelected(int color) {

        HighlightColor v = new HighlightColor();

        int redValue = Color.red(color);
        int greenValue = Color.green(color);
        int blueValue = Color.blue(color);

        v.red = redValue;
        v.green = greenValue;
        v.blue = blueValue;
        v.alpha = 255;

        highlighter_swatch.SetOTColor(v);

        highlighter.setRed(v.red);
        highlighter.setGreen(v.green);
        highlighter.setBlue(v.blue);
    }

    private void onSwatchClicked(View view) {

        UIUtils.hideSoftKeyboard(view);
        // Passes the record's current color as an int, so the picker opens on the color already
        // stored.
        ColorChooserDialogFragment colorPicker = ColorChooserDialogFragment.newInstance(this::onColorSelected, highlighter.getColor().toColorInt());
        colorPicker.show(requireFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * mShouldSave stays true after this, so onDestroy calls save() again after this first call.
     */
    private void onSaveClicked(View view) {

        mShouldSave = true;
        save();

        UIUtils.hideSoftKeyboard(name);

        getContainer().pop(this);
    }

    /**
     * Caps each field at 300dp converted to pixels (600px on a density-2 screen). A field wider
     * than that is fixed at the cap and aligned right. A field wider than its container is reset
     * to MATCH_PARENT. The name cap applies only while its width is still MATCH_PARENT.
     */
    private void adjustFieldWidths()
    {
        int maxWidth= (int) UIUtils.convertDpToPixels(300);
        int nameWidth = name.getWidth();
        int nameContainerWidth = nameContainer.getWidth();
        int intensityWidth = intensity_bar.getWidth();
        int intensityFrameWidth = intensityFrame.getWidth();
        int thicknessWidth = thickness_bar.getWidth();
        int thicknessFrameWidth = thicknessFrame.getWidth();

        if (nameWidth > maxWidth && name.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            name.setLayoutParams(params);
            name.invalidate();
        }
        else if (nameWidth > nameContainerWidth)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            name.setLayoutParams(params);
            name.invalidate();
        }

        if (intensityWidth > maxWidth)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            intensity_bar.setLayoutParams(params);
            intensity_bar.invalidate();
        }
        else if (intensityWidth > intensityFrameWidth)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            intensity_bar.setLayoutParams(params);
            intensity_bar.invalidate();
        }

        if (thicknessWidth > maxWidth)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maxWidth, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            thickness_bar.setLayoutParams(params);
            thickness_bar.invalidate();
        }
        else if (thicknessWidth > thicknessFrameWidth)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            thickness_bar.setLayoutParams(params);
            thickness_bar.invalidate();
        }
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    private void save()
    {
        long highlightType;
        // Appending an empty string turns the Editable into a String before it is wrapped.
        highlighter.putStringAtColumnNamed("name", new OtString(name.getText() + ""));

        // The type is derived again from the radio buttons, so the saved value matches what is on
        // screen: underline gives 2, and anything else gives 1.
        highlightType = radio_type_underline.isChecked() ? 2 : 1;


        highlighter.setHighlightType(highlightType);
        highlighter.Save();
        // A sticky post keeps this event for subscribers that register after it is sent.
        EventBus.getDefault().postSticky(new HighlighterModifiedEvent());
    }

    private void showThicknessWidget(boolean animate)
    {
        if (animate)
        {
            // Mirrors the animated hide, but starts from alpha 0. setListener(null) removes the
            // hide listener, so an earlier hide's end callback cannot set GONE after this fade-in
            // finishes.
            thickness_widget_container.clearAnimation();
            thickness_widget_container.setAlpha(0.0f);
            thickness_widget_container.setVisibility(View.VISIBLE);
            thickness_widget_container.animate().alpha(1.0f).setDuration(mDuration).setListener(null);
        }
        else
        {
            thickness_widget_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {

        // Saving wins over deleting, so a new record whose intensity or thickness was changed is
        // kept.
        if (mShouldSave)
            save();
        else if (mShouldDelete)
            delete(highlighter);

        // Hides the keyboard for the name field on destroy, whichever way the fragment was closed.
        UIUtils.hideSoftKeyboard(name);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
