/*
 * Shows a popup menu above or below an anchor view, with a row of action entries and an arrow
 * pointing at the anchor. Callers add ActionItem objects with addActionItem and then call show.
 * show builds one view per item into the track and measures it to size the window. It then picks a
 * vertical side and a horizontal position from the anchor's screen rectangle, points the matching
 * arrow and chooses an enter animation. The constructor inflates the layout into root and looks up
 * both arrows and the track, so those views exist before show runs, and animStyle and animateTrack
 * are read only during show.
 */
package quabevio.melvovio.epub.quickaction;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

import java.util.ArrayList;

import unnamed.QuickActionInterpolator;

/**
 *  QuickAction：快速行为类
 */
public class QuickAction extends CustomPopupWindow{
    /**
     * 生长的风格的左边
     */
    protected static final int ANIM_GROW_FROM_LEFT = 1;
    /**
     * 生长的风格的右边
     */
    protected static final int ANIM_GROW_FROM_RIGHT = 2;
    /**
     * 生长的风格中心
     */
    protected static final int ANIM_GROW_FROM_CENTER = 3;
    /**
     * 生长的样式自动
     */
    protected static final int ANIM_AUTO = 4;
    
    /**
     * Both arrows come from the inflated root; showArrow makes one visible and the other invisible
     * each time the popup is shown.
     */
    protected final ImageView  mArrowDown;
    protected final ImageView  mArrowUp;

    protected final Context    context;
    protected final LayoutInflater  inflater;

    /**
     * Row that receives the item views and separators; show sets its gravity inside the frame to
     * bottom or top depending on the side chosen.
     */
    protected       ViewGroup  mTrack;
    protected final Animation  mTrackAnim;

    /**
     * Items in display order; createActionList walks this list from first to last.
     */
    protected ArrayList<ActionItem> actionList;
    /**
     * One of the ANIM_ constants; any other value leaves the window's animation style unchanged,
     * because the switch in setAnimationStyle has no default branch.
     */
    protected int animStyle;
    /**
     * When true, show starts mTrackAnim on the track after the window is displayed.
     */
    protected boolean animateTrack;


    public QuickAction(View anchor)
    {
        // The anchor must have a context, but the layout inflater comes from the main activity
        // rather than from the anchor.
        super(anchor);
        
        actionList = new ArrayList<>();
        context = anchor.getContext();
        inflater = ActivityManager.Instance().GetAsQuabeVioMainActivity().
        								getLayoutInflater();
        
        // root is inflated with no parent, so it carries no layout params until show assigns them
        // before measuring.
        root = (ViewGroup) inflater.inflate(R.layout.quickaction, null);

        mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);

        setContentView(root);

        mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);

        // Replaces the interpolator from the rail animation resource with QuickActionInterpolator.
        mTrackAnim.setInterpolator(new QuickActionInterpolator());

        mTrack = (ViewGroup) root.findViewById(R.id.tracks);

        // Defaults: the animation side is chosen from the arrow position, and the track animates
        // on show.
        animStyle = ANIM_AUTO;
        animateTrack = true;
    }
    
    /**
     * 轨道动画的插值曲线：先超过 1 再回落
     */
    public static float overshootInterpolation(float t) {
        // Parabola peaking at 1.2 when t is about 0.71 (1.1 / 1.55); t = 0 gives -0.01 and t = 1
        // gives 0.9975, so the curve starts just below zero, overshoots, then settles near 1.
        float shifted = t * 1.55f - 1.1f;
        return 1.2f - shifted * shifted;
    }
    
    /**
	 * 创建行为列表
	 */
    private void createActionList() {
    	View view;
        String title;
        Drawable icon;
        View.OnClickListener listener;
        // Insertion starts at child index 1, leaving the track's first child ahead of every item.
        int index = 1;
        
        // Items go in list order, each preceded by a separator except the first; with three items
        // the track gets item, separator, item, separator, item at indexes 1 to 5.
        for (int i = 0; i < actionList.size(); i++) {
            title   = actionList.get(i).getTitle();
            icon    = actionList.get(i).getIcon();
            listener= actionList.get(i).getListener();
            
            view    = getActionItem(title, icon, listener);
            
            view.setFocusable(true);
            view.setClickable(true);
            
            if (i > 0)
            {
            	// 创建分隔线
                View separator = new View(context);

                // The separator is 1 dp wide, converted to pixels, and as tall as the track.
                LinearLayout.LayoutParams separatorParams = 
                                        new LinearLayout.LayoutParams((int) UIUtils.convertDpToPixels(1.0f), 
                                                            LayoutParams.MATCH_PARENT);

                separator.setLayoutParams(separatorParams);
                separator.setBackgroundColor(0x15999999);
                mTrack.addView(separator, index++);
            }
            
            mTrack.addView(view, index++);
        }
	}
    
	/**
	 * 获取行为项视图
	 */
	private View getActionItem(String title, Drawable icon,
			View.OnClickListener listener) {
    	
		LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);

        ImageView img = (ImageView) container.findViewById(R.id.icon);
        TextView text = (TextView) container.findViewById(R.id.title);
        
        // Each missing part is hidden with GONE so it takes no space; a null listener leaves the
        // entry without a click handler, although the caller still marks it clickable.
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }
        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }
        if (listener != null) {
            container.setOnClickListener(listener);
        }

        return container;
	}
	 
	/**
	 * 获取行为列表宽度
	 */
    private int getWidthActionList() {
        int maxWidth=0;

        // Measures only the views added so far, so it must run after createActionList; show adds
        // 24 pixels to this width for the window.
        mTrack.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        maxWidth = mTrack.getMeasuredWidth();
        return maxWidth;
    }

    /**
     * 依据箭头位置设置动画样式
     * @param screenWidth 屏幕宽度
     * @param requestedX 箭头在弹出窗口中的横坐标
     * @param onTop 弹出窗口是否在锚点上方
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // Shifts the requested center left by half the arrow width, giving the arrow's left edge.
        final int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;

        // onTop selects the PopUpMenu style family, otherwise the PopDownMenu family.
        switch (animStyle) {
        case ANIM_GROW_FROM_LEFT:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;
        
        case ANIM_GROW_FROM_RIGHT:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
        
        case ANIM_GROW_FROM_CENTER:
            window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;

        // For a 1080-pixel screen the quarter is 270: an arrow edge at 270 or less grows from the
        // left, 271 to 809 from the center, and 810 or more from the right.
        case ANIM_AUTO:
            if (arrowPos <= screenWidth / 4) {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            }
            else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            }
            else {
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            }
            
            break;
        }
    }

    /**
     * 显示箭头
     * @param whichArrow 要显示的箭头的 id
     * @param requestedX 箭头在弹出窗口中的横坐标
     */
    private void showArrow(int whichArrow, int requestedX) {

        final ImageView showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        // The width is read from mArrowUp whichever arrow is shown, so both arrows are treated as
        // the same width.
        final int arrowWidth = mArrowUp.getMeasuredWidth();

        TypedValue tv = new TypedValue();
        // Tints the arrow with the theme's otMenuBackgroundColor; SRC_IN keeps the arrow's shape
        // and replaces its colors.
        showArrow.getContext().getTheme().resolveAttribute(R.attr.otMenuBackgroundColor, tv, true);
        showArrow.setColorFilter(tv.data, PorterDuff.Mode.SRC_IN);

        showArrow.setVisibility(View.VISIBLE);
        showArrow.bringToFront();
        root.requestLayout();
        root.invalidate();
        
        // The left margin centers the arrow on requestedX; for example, requestedX 320 with a
        // 40-pixel arrow gives a margin of 300.
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加行为项
     * @param action 行为项
     */
    public void addActionItem(ActionItem action) {
        actionList.add(action);
    }
    
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * 显示这个浮动窗口
     */
    public void show () {
        preShow();

        int xPos, yPos;

        int[] location = new int[2];

        // Anchor bounds in screen coordinates, used for both the vertical side and the horizontal
        // placement.
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], 
        		location[1], 
        		location[0] + anchor.getWidth(), 
        		location[1] + anchor.getHeight());

        // 首先，我们得到了Track的视图中我们的更多确切的大小
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 
        		LayoutParams.WRAP_CONTENT));

        root.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //  创建行为列表
        createActionList();

        //  获取Track视图的尺寸
        int rootWidth = getWidthActionList() + 24;

        // The window is 24 pixels wider than the measured track, and this width is read back below
        // for horizontal placement.
        window.setWidth(rootWidth);

        //  获取XML中的变量
        int itemHeight = (int) root.getContext().getResources().getDimension(R.dimen.action_item_height);

        // Half the down arrow's height is added to yPos, moving an above-anchor popup that much
        // closer to the anchor.
        int arrowHeight = mArrowDown.getMeasuredHeight() / 2;
        int rootMeasuredWidth = root.getMeasuredWidth();
        int rootHeight= root.getMeasuredHeight();
        // Vertical room needed above the anchor: root height plus one item height.
        int popupSpaceForArrow = rootHeight + itemHeight;
        
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int extraSpace = screenWidth - rootMeasuredWidth;
        // Centered start, used only when the popup fits on neither side of the anchor.
        int popupStartX = extraSpace / 2;

        // Above placement: with anchor top 500, root height 40, item height 60 and arrow
        // half-height 10, yPos is 500 - 100 + 10 = 410.
        yPos = anchorRect.top - popupSpaceForArrow + arrowHeight;

        FrameLayout.LayoutParams trackLP = 
        		new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
        									LayoutParams.MATCH_PARENT, 
        									Gravity.BOTTOM);
        mTrack.setLayoutParams(trackLP);
        
        boolean onTop = true;
        // Flips below when the anchor top is less than 1.25 times the needed room; with 100 pixels
        // needed, an anchor top under 125 puts the popup at the anchor's bottom and pins the track
        // to the top.
        if (popupSpaceForArrow * 1.25 > anchorRect.top) {
            onTop = false;
            yPos = anchorRect.bottom;
            
            trackLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
            									LayoutParams.MATCH_PARENT, 
            									Gravity.TOP);
            mTrack.setLayoutParams(trackLP);
        }
        
        //  代码自动调整水平位置，如果没有足够的空间
        rootWidth = window.getWidth();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        
        // The popup is centered on the anchor unless that would reach either screen edge; for
        // example, with screen 1080, width 400 and anchor center 1000, 1200 reaches the right edge
        // while the left has room, so xPos = 680 and the arrow sits 1000 - 680 = 320 into the
        // popup.
        if ((anchorRect.centerX() + rootWidth / 2) >= screenWidth
                || (anchorRect.centerX() - rootWidth / 2) <= 0) {
            if ((anchorRect.centerX() - rootWidth / 2) > 0) {
                //  右侧空间不够，靠屏幕右边
                xPos = screenWidth - rootWidth;
            }
            else if ((anchorRect.centerX() + rootWidth / 2) < screenWidth) {
                //  左侧空间不够，靠屏幕左边
                xPos = 0;
            }
            else {
                //  两侧都不够，在屏幕上居中
                xPos = popupStartX;
            }
            
            //  如果整个工具栏字符串宽比屏幕大，然后将列表的起点在线状态。
            if (rootWidth > screenWidth) {
                // A popup wider than the screen always starts at x = 0, overriding the side chosen
                // above.
                xPos = 0;
            }
        }
        else {
            //  在锚点上方水平居中
            xPos = anchorRect.centerX() - rootWidth / 2;
        }

        //  箭头指示
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), anchorRect.centerX() - xPos);
        //  设置动画宽度
        setAnimationStyle(screenWidth, anchorRect.centerX() - xPos, onTop);
        //  显示在指定位置
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        // The track animation starts only after showAtLocation, so it plays on views that are
        // already on screen.
        if (animateTrack) {
            mTrack.startAnimation(mTrackAnim);
        }
    }
}
