/*
 * Overlays a transparent, non-clickable button on a note hyperlink and, once attached, opens the
 * annotation edit screen for the annotation the link refers to. The constructor positions the
 * button from the link bounds mapped by DisplayMapping plus a toolbar offset and adds it to the
 * given layout. After attachment, a 20 ms delayed post calls launchNoteEditor, which takes the
 * annotation id from the hyperlink context's value. Tablets get a popup placed at this button's
 * on-screen rectangle; phones get the full annotations screen.
 */
package quabevio.melvovio.epub.hyperlink;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.fragments.annotations.AnnotationsLauncher;
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationCreationEnum;
import quabevio.melvovio.fragments.annotations.views.navigation.AnnotationScreenRoutes;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.ComparableObject;
import unnamed.HyperlinkContext;
import unnamed.ObjectHandles;
import unnamed.ObjectValue;

@SuppressLint("ViewConstructor")
public class PopupForNoteHyperlink extends AppCompatButton implements View.OnTouchListener
{
    HyperlinkContext mHyperlinkContext;
    int mSourceEngine;
    Rect mRect;
    RelativeLayout mView;
    WebTextEngineFragment mFragment;
    /**
     * Points at this button; the tablet path reads its global visible rect to place the popup.
     */
    Button mAnchor = this;
    String mTitle;
    
    public PopupForNoteHyperlink(RelativeLayout view, WebTextEngineFragment engine, HyperlinkContext hyperLinkContext, int sourceEngine, String title)
    {
        super(view.getContext());
        mView = view;
        mHyperlinkContext = hyperLinkContext;
        mFragment = engine;
        mRect = DisplayMapping.Instance().fixupHyperLink(hyperLinkContext.bounds.toRect(), engine);
        mSourceEngine = sourceEngine;
        mTitle = title;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mRect.width(), mRect.height());
        lp.leftMargin = mRect.left;
        lp.topMargin = mRect.top;
        lp.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, mFragment);
        mView.addView(this, lp);
        // Same as calling it on this, since mAnchor is this button.
        mAnchor.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
        this.setOnTouchListener(this);
    }

    public static void launchNoteEditor(final PopupForNoteHyperlink link)
    {
        link.launchNoteEditor();
    }

    private void launchNoteEditor()
    {
        Bundle args = new Bundle();
        // Only an ObjectValue carries an annotation object; for any other value, including null,
        // the method returns without opening anything.
        ComparableObject value = mHyperlinkContext.value;
        if (value instanceof ObjectValue)
        {
            ObjectValue objectValue = (ObjectValue) value;
            // The annotation id is read from the object handle inside the value.
            long annID = ObjectHandles.getId(objectValue.object);
            if (UIUtils.isTablet())
            {
                // Starts empty and is filled with the anchor's visible area in global coordinates,
                // which the tablet launcher receives as the popup position.
                Rect r = new Rect();
                View v = mAnchor;
                if (v != null)
                {
                    v.getGlobalVisibleRect(r);
                }
                // The tablet and phone calls build the same edit route from annID; they differ in
                // the launcher method and the extra arguments passed with it.
                AnnotationsLauncher.INSTANCE.launchTabletAnnotationsScreenPopup(AnnotationScreenRoutes.AnnotationEditScreen.INSTANCE.withArgs(annID,
                                1, -1L, -1L, AnnotationCreationEnum.NO_CREATION, 1L), 3,
                        r, ActivityManager.Instance().GetAsQuabeVioMainActivity());
            }
            else
            {
                AnnotationsLauncher.INSTANCE.launchAnnotationsScreenPhone(AnnotationScreenRoutes.AnnotationEditScreen.INSTANCE.withArgs(annID,
                        1, -1L, -1L, AnnotationCreationEnum.NO_CREATION, 1L), 1, ActivityManager.Instance().GetAsQuabeVioMainActivity());
            }

        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // launch the editor shortly after attaching
        final PopupForNoteHyperlink newThis = this;
        // The editor opens 20 ms after attachment, posted on this view.
        this.postDelayed(() -> launchNoteEditor(newThis), 20);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touches are never consumed here.
        return false;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        switch (visibility)
        {
            case View.INVISIBLE:
            case View.GONE:
                // Requests a new layout of the parent when this button stops being visible.
                mView.forceLayout();
                break;
        }
    }
}
