/*
 * Places a semi-transparent, initially invisible button over a text selection rectangle in a
 * RelativeLayout and, once it is attached, opens a TextSelectionQuickAction with the copy-only
 * flag and selection info. A static field remembers the last popup built, so each new one detaches
 * its predecessor before adding itself. Margins start from the given rect plus the toolbar offset.
 * When an OTFragmentPopup with a layout util is supplied, they are rebased against the container's
 * on-screen origin and shifted by fixed amounts.
 */
package quabevio.melvovio.epub.textselection;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.layout.PopupLayoutUtil;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.DelayedRunnable;
import unnamed.TextSelection;

@SuppressLint("ViewConstructor")
public class PopupTextSelection extends AppCompatButton  {

    RelativeLayout              mView;
    View                        mAssociatedView;
    Rect                        mRect;
    int                         mSourceEngine;
    boolean                     mCopyonly;
    String                      mTitle;
    TextSelection mSelectionInfo;
    /**
     * This field is shared by every instance: the constructor writes it at its end and reads it at
     * the start of the next construction.
     */
    static  View                mLastInstance;
    WebTextEngineFragment fragment;

    public PopupTextSelection( RelativeLayout              view ,
                               Rect                        rect ,
                               WebTextEngineFragment fragment,
                               int                         sourceEngine ,
                               String                      textTitle ,
                               boolean                     copyonly ,
                               TextSelection           selectionInfo,
                               OTFragmentPopup popup
    )
    {
        super(view.getContext());
        this.setBackgroundColor( 0xAAFFFFFF );
        mView = view ;
        this.fragment = fragment;
        // Keeps the previous popup before it is detached just below.
        mAssociatedView = mLastInstance;
        mRect = rect;
        if (mLastInstance != null) {
            view.removeView(mLastInstance);
        }
        this.setVisibility(INVISIBLE);

        mSourceEngine = sourceEngine ;
        mTitle = textTitle ;
        mCopyonly = copyonly ;
        mSelectionInfo = selectionInfo ;
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(mRect.width() , mRect.height() );
        params.leftMargin = mRect .left;
        params.topMargin  = mRect.top;
        params.topMargin += FragmentStackManager.Instance().getOffsetToolbarHeight(mSourceEngine, fragment);
        if (popup != null) {
            PopupLayoutUtil layoutUtil = popup.getLayoutUtil();
            Resources r = getResources();
            float dis = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, r.getDisplayMetrics());
            float dis2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, r.getDisplayMetrics());
            if (layoutUtil != null) {

                // Gets the container's on-screen origin so the margins can be made relative to the
                // container itself.
                Rect cmsViewRect = locateView(mView);

                // Worked example at density 2: left 100, container left 40, 18 dp = 36 px gives
                // 96. The int cast truncates any fractional pixel.
                params.leftMargin = (int) (params.leftMargin - cmsViewRect.left + dis);
                params.topMargin = (int) (params.topMargin - cmsViewRect.top + dis2);


                // These 20 are raw pixels, not dp, so the visual shift shrinks on denser screens.
                params.leftMargin += 20;

                final float cmsOpenAppBarHeight = UIUtils.convertDpToPixels(32);
                // Adds the 32 dp app bar height as converted by UIUtils, truncated to int.
                params.topMargin = (int) (params.topMargin + cmsOpenAppBarHeight);
            }

        }
        view.addView(this, params);
        // This is set only after addView, so the next popup can remove exactly this view.
        mLastInstance = this;
        this.setVisibility(INVISIBLE);
    }

    public static void showTextSelectionQuickAction(PopupTextSelection selection)
    {
        selection.showQuickAction();
    }

    private void showQuickAction()
    {
        new TextSelectionQuickAction(this, fragment, this, mCopyonly, mSelectionInfo).show();
    }

    private Rect locateView( View v )
    {
        Rect loc = new Rect();
        int[] location = new int[2];

        // For a null view, it returns an all-zero rect, so subtracting it leaves the margins
        // unchanged.
        if( v == null ) return loc;
        v.getLocationOnScreen( location );

        loc.left = location[0];
        loc.top = location[1];
        loc.right = loc.left + v.getWidth();
        loc.bottom = loc.top + v.getHeight();
        return loc;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // shows the quick action shortly after the view is attached
        this.postDelayed ( new DelayedRunnable( this , 14 ) , 20 );
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility)
    {
        // A hidden popup marks the container for a fresh layout on the next pass.
        if (visibility == View.INVISIBLE || visibility == View.GONE)
        {
            mView.forceLayout();
        }
    }
}
