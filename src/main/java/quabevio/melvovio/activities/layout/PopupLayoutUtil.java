/*
 * Places a popup window beside a target rectangle and shows the one arrow image that points at the
 * target, then writes that placement into the activity's window. positionPopup runs the pipeline:
 * visible frame and orientation, arrow direction, popup size, alignment against the target,
 * clipping to the screen, and arrow setup. It then pushes a LayoutTracking snapshot onto
 * mLayoutStack before sizing the window. Keyboard events arriving in onEvent rebuild the layout
 * from the top snapshot, so positionPopup must have run first unless positionPopupCenter set
 * mCentered. Phones use simple half-screen rules; tablets use circle and band tests. cleanup
 * undoes the event-bus registration made by the constructor.
 */
package quabevio.melvovio.activities.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PopupLayoutUtil
{
   /**
    * Last visible-screen rectangle reported with a keyboard event; being static, it is shared by
    * every instance and survives cleanup, and positionWithKeyboard falls back to its height when
    * an event carries no rectangle.
    */
   private static Rect prev;
   /**
    * The four direction values double as indexes into mArrows, so they must stay 0..3 in the same
    * order the constructor adds the arrow views; ARROW_NONE is outside that range and hideArrows
    * returns before indexing with it.
    */
   final public static int ARROW_LEFT = 0;
   final public static int ARROW_UP = 1;
   final public static int ARROW_RIGHT = 2;
   final public static int ARROW_DOWN = 3;
   final public static int ARROW_NONE = 4;

   /**
    * Values compared against the result of getOrentation, which derives them from the display's
    * real width and height rather than from the Configuration.
    */
   private static final int ORIENTATION_PORTRAIT = 1;
   private static final int ORIENTATION_LANDSCAPE = 2;

   /**
    * Snapshot of one completed layout pass (popup, screen and target rectangles, window gravity
    * and arrow direction), kept so keyboard show and hide events can redo the layout later; it
    * stores the Rect references it is given, not copies.
    */
   public static class LayoutTracking
   {
      private final Rect   popup;
      private final Rect   screen;
      private final Rect   target;
      private final int    gravity;
      private final int    dir;

      public int getDirection()
      {
         return dir;
      }

      public int getGravity()
      {
         return gravity;
      }

      public Rect getPopup()
      {
         return popup;
      }

      public Rect getScreen()
      {
         return screen;
      }

      public Rect getTarget()
      {
         return target;
      }

      public LayoutTracking(Rect popup, Rect screen, Rect target, int gravity, int dir)
      {
         this.popup = popup;
         this.screen = screen;
         this.target = target;
         this.gravity = gravity;
         this.dir = dir;
      }

      /**
       * Static accessor returning the same value as getGravity on the given snapshot.
       */
      public static int gravityOf(LayoutTracking trackMe)
      {
         return trackMe.gravity;
      }
   }

   private Activity         mActivity;
   private View             mPopupView;
   private Rect             mTargetRect;
   private Rect             mSuggestedSize;
   /**
    * Index into mArrows of the arrow last made visible; hideArrows updates it only for a real
    * direction, so after hideArrows(ARROW_NONE) it still holds the previous one.
    */
   private int              mArrowBeingUsed;

   private boolean          forceDarkTheme;
   /**
    * True after positionPopupCenter, which makes onEvent ignore keyboard changes; positionPopup
    * sets it back to false.
    */
   private boolean          mCentered;

   /**
    * Filled only by positionPopup; positionWithKeyboard and positionWithoutKeyboard read the top
    * entry without popping it.
    */
   private final Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
   private final ArrayList<ImageView>  mArrows      = new ArrayList<>();

   /**
    * Requires the popup view to contain arrow_left, arrow_up, arrow_right and arrow_down, because
    * hideArrows and the arrow configurators index mArrows by direction.
    */
   public PopupLayoutUtil(Activity Activity, Rect targetRect, View popupView, Rect suggestedSize)
   {
      // should be calling this here/ maybe?
      UIUtils.initScreenDimensions(Activity);
      // Must be assigned before getStatusBarHeight is used on the next line only through
      // ActivityManager, but later helpers such as getActionBarHeight read mActivity directly.
      mActivity = Activity;
      // allows for status bar
      mTargetRect = new Rect(targetRect.left, targetRect.top - getStatusBarHeight(), targetRect.right, targetRect.bottom - getStatusBarHeight());
      mPopupView = popupView;
      mSuggestedSize = suggestedSize;

      // add in arrows;
      mArrows.add((ImageView)mPopupView.findViewById(R.id.arrow_left));
      mArrows.add((ImageView)mPopupView.findViewById(R.id.arrow_up));
      mArrows.add((ImageView)mPopupView.findViewById(R.id.arrow_right));
      mArrows.add((ImageView)mPopupView.findViewById(R.id.arrow_down));

      // Registration lets onEvent receive keyboard state changes; cleanup performs the matching
      // unregister.
      KeyBoardEventBus.getDefault().register(this);
   }

   /**
    * Same decision as the three-argument overload; with hide set, every arrow is hidden except the
    * chosen one, which also records it in mArrowBeingUsed.
    */
   public int determineArrowDirection(Rect targetRect, Rect screen, int orentation, boolean hide)
   {
      int direction = determineArrowDirection(targetRect, screen, orentation);
      if (hide)
         hideArrows(direction);
      return direction;
   }

   /**
    * Returns the side of the popup the arrow sits on, which is the side facing the target:
    * ARROW_DOWN means the popup goes above the target. On phones the target's center is compared
    * with the screen's center only, e.g. in portrait a target centered at y 1500 on a 1920-high
    * screen gives ARROW_DOWN.
    */
   public int determineArrowDirection(Rect targetRect, Rect screen, int orientation)
   {
      if (UIUtils.isPhone())
      // simplified roles
      {
         if (orientation == ORIENTATION_PORTRAIT)
         {
            if (targetRect.centerY() > screen.centerY())
               return ARROW_DOWN;
            else
               return ARROW_UP;
         }
         else
         {
            if (targetRect.centerX() > screen.centerX())
               return ARROW_RIGHT;
            else
               return ARROW_LEFT;
         }
      }

      // Tablet, first pass: a half-disc of radius half the short side hugs the middle of the top
      // and bottom edges (portrait) or left and right edges (landscape). Example portrait 800
      // wide: center (400,0), radius 400; a target from (350,20) to (450,60) has its farthest
      // corner about 78 px away, so ARROW_UP.
      if (orientation == ORIENTATION_PORTRAIT)
      {
         if (rectInsideCircle(targetRect, new Point(screen.width() / 2, 0), screen.width() / 2))
            return ARROW_UP;
         if (rectInsideCircle(targetRect, new Point(screen.width() / 2, screen.bottom), screen.width() / 2))
            return ARROW_DOWN;
      }
      else
      // horizontal
      {
         if (rectInsideCircle(targetRect, new Point(0, screen.height() / 2), screen.height() / 2))
            return ARROW_LEFT;
         if (rectInsideCircle(targetRect, new Point(screen.right, screen.height() / 2), screen.height() / 2))
            return ARROW_RIGHT;
      }

      // Second pass for portrait tablets: circles centered on the middle of the left and right
      // edges pick a side arrow; anything else falls back to the upper or lower half of the
      // screen.
      if (orientation == ORIENTATION_PORTRAIT)
      {
         // if its in a corner circle, reduce it to a line
         if (rectInsideCircle(targetRect, new Point(0, screen.height() / 2), screen.width() / 2))
            return ARROW_LEFT;
         if (rectInsideCircle(targetRect, new Point(screen.width(), screen.height() / 2), screen.width() / 2))
            return ARROW_RIGHT;
         if (targetRect.centerY() < screen.centerY())
            return ARROW_UP;
         else
            return ARROW_DOWN;
      }
      else
      // horizontal
      {
         // possible for menu to overlap in a corner, favor top, bottom,
         // nearest center, I guess?
         // not doing the circle and punching out a line like above, but might
         // sometime

         // not considering nearest corner really, although both inRect and
         // below can return, just saying

         int actionBarHeight = getActionBarHeight();
         // In landscape a target within two action-bar heights of the top or bottom keeps an up or
         // down arrow, e.g. with a 64 px bar and screen top 0, a target centered above y 128 gives
         // ARROW_UP.
         if (targetRect.centerY() < (screen.top + (2 * actionBarHeight)))
         {
            return ARROW_UP;
         }

         if (targetRect.centerY() > (screen.bottom - (2 * actionBarHeight)))
         {
            return ARROW_DOWN;
         }

         if (targetRect.centerX() < screen.centerX())
         {
            return ARROW_LEFT;
         }

         return ARROW_RIGHT;

      }
   }

   /**
    * Reads the decor view's visible frame top as the status bar height; when the content view
    * starts below that frame top, a title bar is present and 0 is returned instead.
    */
   private int getStatusBarHeight()
   {
      Rect rectangle = new Rect();
      Window window = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
      int statusBarHeight = rectangle.top;
      int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
      int titleBarHeight = contentViewTop - statusBarHeight;
      if (titleBarHeight == 0)
         return statusBarHeight;
      else
         // low res
         return 0;
   }

   /**
    * Resolves the theme's actionBarSize to pixels with the activity's display metrics, and returns
    * a fixed 64 when the theme does not define it.
    */
   private int getActionBarHeight()
   {
      TypedValue tv = new TypedValue();
      if (mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
      {
         return TypedValue.complexToDimensionPixelSize(tv.data, mActivity.getResources().getDisplayMetrics());
      }
      return 64;
   }

   /**
    * Produces the popup size that centerToTarget then positions. On phones it is the whole strip
    * of screen on the side away from the target, e.g. portrait target below center yields the band
    * from the screen top down to the target top. On tablets it is a fixed rectangle whose height
    * is 1.6 times its width, anchored at the origin.
    */
   public Rect divineRatio(Rect targetRect, Rect screen, int orentation, int direction)
   {
      Rect ratio;

      if (UIUtils.isPhone())
      // keep this simple
      {
         if (orentation == ORIENTATION_PORTRAIT)
         {
            if (targetRect.centerY() > screen.centerY())
            {
               ratio = new Rect(0, 0, screen.right, targetRect.top);
            }
            else
            {
               ratio = new Rect(0, targetRect.bottom, screen.right, screen.bottom);
            }
         }
         else
         {
            if (targetRect.centerX() > screen.centerX())
            {
               ratio = new Rect(0, 0, targetRect.left, screen.bottom);
            }
            else
            {
               ratio = new Rect(targetRect.right, 0, screen.right, screen.bottom);
            }
         }
      }
      else
      // TABLET
      {
         // fixed size, narrowed to the available space beside the target
         // when pointing left or right
         {
            Rect outer = maxRectangle(targetRect, screen, direction);

            // 420 dp gives a 420 x 672 dp popup; the width is reduced to the space beside the
            // target only for left or right arrows and only when the target is narrower than half
            // the screen.
            int dp = 420;
            if ((outer.width() < dp) && (targetRect.width() < (screen.width() / 2)) && (direction == ARROW_LEFT || direction == ARROW_RIGHT))
               dp = outer.width();

            ratio = new Rect(0, 0, (int)UIUtils.convertDpToPixels(dp), (int)UIUtils.convertDpToPixels((int)(dp * 1.6)));
         }
      }

      return ratio;
   }

   /**
    * Intended to give the free space on the popup side of the target for the given direction, used
    * by divineRatio to limit tablet width; any other direction leaves every edge at 0.
    */
   public Rect maxRectangle(Rect targetRect, Rect screen, int direction)
   {
      int left = 0;
      int top = 0;
      int bottom = 0;
      int right = 0;

      switch (direction)
      {
         case PopupLayoutUtil.ARROW_LEFT:
            left = targetRect.right;
            top = screen.top;
            right = screen.right;
            bottom = screen.bottom;
            break;
         case PopupLayoutUtil.ARROW_DOWN:
            left = screen.left;
            top = screen.top;
            bottom = targetRect.top;
            right = screen.right;
            break;
         case PopupLayoutUtil.ARROW_RIGHT:
            left = screen.right;
            top = screen.top;
            right = targetRect.left;
            bottom = screen.bottom;
            break;
         case PopupLayoutUtil.ARROW_UP:
            left = screen.left;
            top = targetRect.bottom;
            right = screen.right;
            bottom = screen.bottom;
            break;
      }

      return new Rect(top, left, right, bottom);
   }

   /**
    * Aligns the size rectangle's center with the target's center on the axis across the arrow, and
    * butts it against the target on the arrow's side. Example: target centered at (500,300) with
    * bottom 330, size (0,0,400,640) centered at (200,320): xTotal is 300, so ARROW_UP gives
    * (300,330,700,970). Any other direction returns null.
    */
   public Rect centerToTarget(Rect screen, Rect targetRect, Rect sizRect, int direction, boolean cornerIfy)
   {

      int xTotal = targetRect.centerX() - sizRect.centerX();
      int yTotal = targetRect.centerY() - sizRect.centerY();

      Rect resultRect = null;

      switch (direction)
      {
         case PopupLayoutUtil.ARROW_LEFT:
            resultRect = new Rect(targetRect.right, sizRect.top + yTotal, targetRect.right + sizRect.width(), sizRect.bottom + yTotal);
            break;
         case PopupLayoutUtil.ARROW_DOWN:
            resultRect = new Rect(sizRect.left + xTotal, targetRect.top - sizRect.height(), sizRect.right + xTotal, targetRect.top);
            break;
         case PopupLayoutUtil.ARROW_RIGHT:
            resultRect = new Rect(targetRect.left - sizRect.width(), sizRect.top + yTotal, targetRect.left, sizRect.bottom + yTotal);
            break;
         case PopupLayoutUtil.ARROW_UP:
            resultRect = new Rect(sizRect.left + xTotal, targetRect.bottom, sizRect.right + xTotal, targetRect.bottom + sizRect.height());
            break;
      }

      // Every call in this class passes cornerIfy as false, so screen fitting is then left to
      // clip.
      if (resultRect != null && cornerIfy)
      {
         // center in screen rectangle if cant fit in sizRect
         if (resultRect.left < screen.left)
         {
            int offset = screen.left - resultRect.left;
            resultRect.left += offset;
            resultRect.right += offset;
         }

         if (resultRect.right > screen.right)
         {
            int offset = screen.right - resultRect.right;
            resultRect.right += offset;
            resultRect.left += offset;
         }

         if (resultRect.top < screen.top)
         {
            int offset = screen.top - resultRect.top;
            resultRect.top += offset;
            resultRect.bottom += offset;
         }

         if (resultRect.bottom > screen.bottom)
         {
            int offset = screen.bottom - resultRect.bottom;
            resultRect.bottom += offset;
         }
      }

      return resultRect;
   }

   /**
    * Screen rectangle at origin (0,0) sized from the default display metrics, with the status bar
    * height removed from the bottom to match the shifted target.
    */
   private Rect getVisibleDisplayFrame()
   {
      DisplayMetrics metrics = new DisplayMetrics();
      mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels - getStatusBarHeight());
   }

   private Point getDisplayRealSizePoint()
   {
      Point point = new Point();
      mActivity.getWindowManager().getDefaultDisplay().getRealSize(point);
      return point;
   }

   /**
    * Landscape only when the real width is strictly greater than the height; a square display
    * counts as portrait.
    */
   private int getOrentation()
   {
      Point point = getDisplayRealSizePoint();
      if (point.x > point.y) return ORIENTATION_LANDSCAPE;
      return ORIENTATION_PORTRAIT;
   }

   /**
    * Adjusts sizRect in place in three stages. It first slides it onto the screen keeping its
    * size. It then trims the edge facing the target so the popup does not cover a fully visible
    * target; left and right trims apply only to targets narrower than half the screen. Finally it
    * clamps any edge still off screen, which can shrink the popup.
    */
   private void clip(Rect screen, Rect target, Rect sizRect, int direction)
   {
      // Early exit keeps a popup that already fits untouched, including any overlap with the
      // target.
      if (screen.contains(sizRect)) return;

      if (sizRect.left < screen.left)
      {
         int offset = screen.left - sizRect.left;
         sizRect.left += offset;
         sizRect.right += offset;
      }

      if (sizRect.right > screen.right)
      {
         // Slides left by the overflow, e.g. right 1100 on a 1080-wide screen moves both edges
         // back 20 px; if the popup is wider than the screen the left edge then goes negative and
         // the final clamp cuts it.
         int offset = sizRect.right - screen.right;
         sizRect.left -= offset;
         sizRect.right -= offset;
      }

      if (sizRect.top < screen.top)
      {
         int offset = screen.top - sizRect.top;
         sizRect.top += offset;
         sizRect.bottom += offset;
      }

      if (sizRect.bottom > screen.bottom)
      {
         int offset = sizRect.bottom - screen.bottom;
         sizRect.top -= offset;
         sizRect.bottom -= offset;
      }

      // now see if we need to do more work to exclude the rectangle from the
      // target.
      if (screen.contains(target))
      {
         switch (direction)
         {
            case PopupLayoutUtil.ARROW_LEFT:
               if (target.width() < (screen.width()) / 2)
                  if (sizRect.left < target.right)
                     sizRect.left = target.right;
               break;
            case PopupLayoutUtil.ARROW_DOWN:
               if (sizRect.bottom > target.top)
                  sizRect.bottom = target.top;
               break;
            case PopupLayoutUtil.ARROW_RIGHT:
               if (target.width() < (screen.width()) / 2)
                  if (sizRect.right > target.left)
                     sizRect.right = target.left;
               break;
            case PopupLayoutUtil.ARROW_UP:
               if (sizRect.top < target.bottom)
                  sizRect.top = target.bottom;
               break;
         }
      }

      if (screen.contains(sizRect))
         return;

      // once again, force a fit

      if (sizRect.left < screen.left)
      {
         sizRect.left = screen.left;
      }

      if (sizRect.right > screen.right)
      {
         sizRect.right = screen.right;
      }

      if (sizRect.top < screen.top)
      {
         sizRect.top = screen.top;
      }

      if (sizRect.bottom > screen.bottom)
      {
         sizRect.bottom = screen.bottom;
      }
   }

   /**
    * Drops the activity, view and rectangle references and unregisters from the keyboard bus;
    * after this, positioning methods cannot be used because mActivity is null, and the layout
    * stack is left as it is.
    */
   public void cleanup()
   {
      mActivity = null;
      mTargetRect = null;
      mPopupView = null;
      mSuggestedSize = null;
      mArrows.clear();

      KeyBoardEventBus.getDefault().unregister(this);
   }

   /**
    * Hides all four arrows and then shows only the requested one, so at most one arrow is ever
    * visible; ARROW_NONE leaves them all hidden.
    */
   private void hideArrows(int visibleOne)
   {
      for (ImageView i : mArrows)
         i.setVisibility(View.GONE);
      if (visibleOne == PopupLayoutUtil.ARROW_NONE)
         return;
      mArrows.get(visibleOne).setVisibility(View.VISIBLE);
      mArrowBeingUsed = visibleOne;
   }

   /**
    * Writes position and gravity into the window's current attributes, so x and y are offsets from
    * the top-start corner, turns off dimming, and sizes the window to the rectangle.
    */
   private void configure(Rect layoutNet, int gravity)
   {
      WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
      params.x = layoutNet.left;
      params.y = layoutNet.top;
      params.gravity = gravity;
      params.dimAmount = 0;
      mActivity.getWindow().setLayout(layoutNet.width(), layoutNet.height());
   }

   /**
    * Places a left or right arrow vertically on the target's center. Example: target center y 500,
    * arrow width 24 (half 12), popup top 300 gives a top margin of 188. The arrow is hidden
    * instead when its lower end would come within 12 dp of the popup bottom.
    */
   private void configureArrowVert(Rect sizRect, Rect targetRect, int direction)
   {
      int arrowWidth = (int) mActivity.getResources().getDimension(R.dimen.arrow_width);
      int halfArrowWidth = (arrowWidth / 2);
      ImageView imageView = mArrows.get(mArrowBeingUsed);
      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      float lte = mTargetRect.exactCenterY() - halfArrowWidth;
      int offset = (int) (lte - sizRect.top);

      int boundary = sizRect.top + sizRect.height() - (int) UIUtils.convertDpToPixels(12);
      if (boundary < (targetRect.exactCenterY() + halfArrowWidth))
      {
         imageView.setVisibility(View.GONE);
         return;
      }

      ((LinearLayout.LayoutParams) params).topMargin = offset;

      // Looks up the popup toolbar height from the theme; an arrow whose top margin is within that
      // height uses the header variant of the themed drawable, otherwise the plain one.
      final int[] attrs = new int[] { R.attr.otPopupToolbarSize };

      TypedValue outValue = new TypedValue();
      mActivity.getTheme().resolveAttribute(R.attr.otPopupToolbarSize, outValue, true);
      TypedArray ta = mActivity.obtainStyledAttributes(outValue.data, attrs);
      int toolbarSize = ta.getDimensionPixelSize(0, -1);
      ta.recycle();

      // With a forced dark theme the arrow keeps its existing background and only its margin
      // changes.
      if (!forceDarkTheme)
      {
         int drawable = 0;

         if (offset > toolbarSize)
         {
            drawable = (direction == PopupLayoutUtil.ARROW_LEFT ? R.attr.otPopupArrowLeft : R.attr.otPopupArrowRight);
         }
         else
         {
            drawable = (direction == PopupLayoutUtil.ARROW_LEFT ? R.attr.otPopupHeaderArrowLeft : R.attr.otPopupHeaderArrowRight);
         }

         mActivity.getTheme().resolveAttribute(drawable, outValue, true);
         imageView.setBackground(mActivity.getDrawable(outValue.resourceId));
      }
   }

   /**
    * Places an up or down arrow horizontally so its middle sits under the target's center.
    * Example: target center x 640, popup left 400, arrow width 24 gives a start margin of 228.
    */
   private void configureArrowHoriz(Rect sizRect, int direction)
   {
      ImageView imageView = mArrows.get(mArrowBeingUsed);

      int arrowWidth = (int) mActivity.getResources().getDimension(R.dimen.arrow_width);
      int halfArrowWidth = (arrowWidth / 2);

      ViewGroup.LayoutParams params = imageView.getLayoutParams();
      double lte = mTargetRect.exactCenterX() - sizRect.left - (halfArrowWidth);
      int offset = (int) lte;

      if (forceDarkTheme == false)
      {
         TypedValue outValue = new TypedValue();

         int drawable = 0;
         if (direction == PopupLayoutUtil.ARROW_UP)
            drawable = R.attr.otPopupArrowUp;
         else
            drawable = R.attr.otPopupArrowDown;

         mActivity.getTheme().resolveAttribute(drawable, outValue, true);
         imageView.setBackgroundResource(outValue.resourceId);
      }

      ((LinearLayout.LayoutParams) params).setMarginStart(offset);
   }

   /**
    * After positioning the arrow, hides all arrows when the popup rectangle contains the whole
    * target or the target is not fully on screen, since an arrow cannot then point from the
    * popup's edge at it.
    */
   private void configureArrow(Rect layoutNet, Rect screenRect, Rect targetRect, int direction)
   {

      if ((direction == PopupLayoutUtil.ARROW_UP || direction == PopupLayoutUtil.ARROW_DOWN))
         configureArrowHoriz(layoutNet, direction);
      else
         configureArrowVert(layoutNet, targetRect, direction);

      // if anything didnt fit, void the arrow.
      if ((layoutNet.contains(targetRect) || !screenRect.contains(targetRect)))
         hideArrows(ARROW_NONE);

   }

   /**
    * Entry point for anchored placement; each call pushes a new snapshot onto mLayoutStack, which
    * keyboard events later read.
    */
   public void positionPopup()
   {
      // 1. get the visible rectangle...forgot include the status bar, makes or
      // breaks problems
      Rect mScreenRect = getVisibleDisplayFrame();
      int orentation = getOrentation();

      // 2. determine where the arrow should be pointing - far more
      // complicated function than it needs to be...devil in details, say's I
      int arrowDirection = determineArrowDirection(mTargetRect, mScreenRect, orentation, true);

      // 3. create divine ratio rectangle - can figure out plenty of scale
      // methods here. In some from of aspect ratio, using the screen, to build
      // size
      Rect suggestedSize = divineRatio(mTargetRect, mScreenRect, orentation, arrowDirection);

      Rect sizRect;
      // A caller-supplied size replaces the computed one, but only its dimensions matter because
      // centerToTarget moves it against the target.
      if (mSuggestedSize != null)
         sizRect = centerToTarget(mScreenRect, mTargetRect, addPadding(mSuggestedSize), arrowDirection, false);
      else
         sizRect = centerToTarget(mScreenRect, mTargetRect, suggestedSize, arrowDirection, false);

      // 4. once again, try to fit
      clip(mScreenRect, mTargetRect, sizRect, arrowDirection);

      // 5. configure the arrow view
      configureArrow(sizRect, mScreenRect, mTargetRect, arrowDirection);

      // push for keyboard tracking
      mLayoutStack.push(new LayoutTracking(sizRect, mScreenRect, mTargetRect, Gravity.START | Gravity.TOP, arrowDirection));
      mCentered = false;

      // A hardware QWERTY keyboard takes no screen space, so the popup is laid out as if the soft
      // keyboard were hidden.
      boolean hasQWERTY = (mActivity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);

      if (KeyboardDetector.Instance() != null)
      {
         if (KeyboardDetector.Instance().state() == KeyBoardStateChangeEvent.KEYBOARD_HIDDEN || hasQWERTY == true)
         {
            configure(sizRect, Gravity.START | Gravity.TOP);
         }
         else
         {
            // The soft keyboard is already up, so the layout is redone against the last known
            // keyboard screen size, or the popup height if none has been seen.
            positionWithKeyboard(null);
         }
      }
      else
      {
         configure(sizRect, Gravity.START | Gravity.TOP);
      }
   }

   /**
    * Centers a target-independent popup on screen with no arrow. Width is the average of screen
    * width and height divided by 1.75 on phones or 2.25 otherwise, e.g. 1080x1920 on a phone gives
    * 1500 / 1.75 = 857 px; height adds 84 dp, capped in landscape at screen height minus 20 dp.
    */
   public void positionPopupCenter()
   {
      // 1. get the visible rectangle...forgot include the status bar, makes or
      // breaks problems
      hideArrows(ARROW_NONE);
      mCentered = true;
      Rect mScreenRect = getVisibleDisplayFrame();
      int orentation = getOrentation();

      float percent = 2.25f;
      if (UIUtils.isPhone()) {
         percent = 1.75f;
      }

      int rwidth = (int) ((mScreenRect.height() + mScreenRect.width()) / 2.0f);
      rwidth = (int) (rwidth / percent);
      int height = rwidth + (int) UIUtils.convertDpToPixels(84);

      if (orentation == ORIENTATION_LANDSCAPE && height > (mScreenRect.height() - UIUtils.convertDpToPixels(20)))
         height = mScreenRect.height() - (int) UIUtils.convertDpToPixels(20);

      Rect sizeRect = new Rect(0, 0, rwidth, height);

      // Moves the rectangle built at the origin so its center matches the screen's center.
      int offsetX = mScreenRect.centerX() - sizeRect.centerX();
      int offsetY = mScreenRect.centerY() - sizeRect.centerY();

      sizeRect.left += offsetX;
      sizeRect.right += offsetX;
      sizeRect.top += offsetY;
      sizeRect.bottom += offsetY;

      configure(sizeRect, Gravity.START | Gravity.TOP);
   }
   
   private Rect addPadding(Rect rect)
   {
      float left = rect.left;
      float top  = rect.top;
      float right = rect.right;
      float bottom = rect.bottom;
      
      return new Rect((int)(left), (int)(top), (int)(right), (int)(bottom));
   }

   /**
    * Restores the layout saved by the most recent positionPopup, arrow included, once the keyboard
    * hides.
    */
   private void positionWithoutKeyboard()
   {
      LayoutTracking t = mLayoutStack.peekTop();
      hideArrows(t.getDirection());
      configureArrow(t.getPopup(), t.getScreen(), t.getTarget(), t.getDirection());
      configure(t.getPopup(), LayoutTracking.gravityOf(t));
   }

   /**
    * Relays out the top snapshot with the keyboard's presence applied; screen may be null, in
    * which case the stored prev height, or else the popup height, serves as the bottom of the
    * usable area.
    */
   private void positionWithKeyboard(Rect screen)
   {
      if (screen != null)
         prev = new Rect(screen);

      // I need to stack up what I've got

      LayoutTracking t = mLayoutStack.peekTop();

      Rect popup = t.getPopup();
      Rect originalScreen = t.getScreen();
      Rect originalTarget = t.getTarget();

      int gravity = t.getGravity();
      int arrowDirection = t.getDirection();
      int orientation = getOrentation();

      Rect newLocation;

      // The visible height is used as a bottom coordinate, which treats the usable area as
      // starting at y 0.
      int keyboardOffsetTop = screen != null ? screen.height() : prev != null ? prev.height() : popup.height();

      // are we TABLET
      // maybe something like here, can resize poppup based on space, which
      // allows menu to share screen in extra needed space.
      if (UIUtils.isTablet())
      {
         Rect adjustedScreen = new Rect(originalScreen.left, originalScreen.top, originalScreen.right, keyboardOffsetTop);

         // Nothing to change when both target and popup already sit above the keyboard.
         if (adjustedScreen.contains(originalTarget) && adjustedScreen.contains(popup))
            return;

         // With less height, an up or down popup may no longer fit, so a visible target narrower
         // than the screen switches to a side arrow on the side away from the screen center.
         if ((arrowDirection == PopupLayoutUtil.ARROW_UP || arrowDirection == PopupLayoutUtil.ARROW_DOWN) && (adjustedScreen.contains(originalTarget) && originalTarget.width() != adjustedScreen.width()))
         {
            if (originalTarget.centerX() > adjustedScreen.centerX())
               arrowDirection = PopupLayoutUtil.ARROW_RIGHT;
            else
               arrowDirection = PopupLayoutUtil.ARROW_LEFT;
            hideArrows(arrowDirection);
         }

         Rect resizedScreen = new Rect(adjustedScreen.left, adjustedScreen.top, adjustedScreen.right, keyboardOffsetTop);

         Rect divineRatio = divineRatio(originalTarget, resizedScreen, orientation, arrowDirection);

         Rect suggestedSize = divineRatio;

         if (mSuggestedSize != null)
            suggestedSize = centerToTarget(resizedScreen, originalTarget, addPadding(mSuggestedSize), arrowDirection, false);
         else
            suggestedSize = centerToTarget(resizedScreen, originalTarget, divineRatio, arrowDirection, false);

         // if fails to fit. resize to fit
         clip(resizedScreen, originalTarget, suggestedSize, arrowDirection);

         // set the arrow, optimizable
         configureArrow(suggestedSize, adjustedScreen, originalTarget, arrowDirection);

         newLocation = suggestedSize;
      }

      else
      {
         // Non-tablet path hides every arrow and stretches the popup from the screen top to the
         // keyboard line, keeping its horizontal extent, before clipping around the target.
         hideArrows(ARROW_NONE);
         newLocation = new Rect(popup.left, originalScreen.top, popup.right, keyboardOffsetTop);
         clip(originalScreen, originalTarget, newLocation, arrowDirection);

         // no top or bottom, just left and right
         configureArrow(t.getPopup(), t.getScreen(), t.getTarget(), t.getDirection());
      }

      configure(newLocation, gravity);

   }

   /**
    * Called by the event bus on each keyboard show or hide; a centered popup keeps its place,
    * otherwise the anchored layout is redone for the new state.
    */
   @Subscribe
   public void onEvent(KeyBoardStateChangeEvent keyBoardStateChangeEvent)
   {
      if (mCentered)
         return;
      if (keyBoardStateChangeEvent.isVisable())
         positionWithKeyboard(keyBoardStateChangeEvent.getVisableScreenSize());
      else
         positionWithoutKeyboard();
   }

   /**
    * Euclidean distance test, inclusive of points exactly on the circle.
    */
   public boolean pointInCircle(Point point, Point circleCenter, int circleRadius)
   {
      double dx, dy;
      dx = Math.abs(point.x - circleCenter.x);
      dy = Math.abs(point.y - circleCenter.y);
      return Math.sqrt(dx * dx + dy * dy) <= circleRadius;
   }

   /**
    * A disc is convex, so all four corners lying inside means the whole rectangle does; three
    * corners inside still returns false.
    */
   private boolean rectInsideCircle(Rect rect, Point centerOfCircle, int radius)
   {
      int count = 0;

      if (pointInCircle(new Point(rect.left, rect.top), centerOfCircle, radius))
         ++count;
      if (pointInCircle(new Point(rect.right, rect.top), centerOfCircle, radius))
         ++count;
      if (pointInCircle(new Point(rect.left, rect.bottom), centerOfCircle, radius))
         ++count;
      if (pointInCircle(new Point(rect.right, rect.bottom), centerOfCircle, radius))
         ++count;

      return (count == 4);
   }

   /**
    * When set, the arrow configurators keep each arrow's existing background instead of loading
    * themed drawables; it affects only layouts done after the call.
    */
   public void setForceDarkTheme(boolean forceDarkTheme)
   {
      this.forceDarkTheme = forceDarkTheme;
   }

}
