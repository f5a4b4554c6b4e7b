/*
 * Runs a clip-selection strip: a clip panel framed by left, right and center drag handles, all
 * placed with RelativeLayout margins. initBoundaries and initParentBoundaries tell it the allowed
 * extent and where the parent's left edge sits, and initPositions then clamps the starting handle
 * positions, derives the min and max width limits and lays everything out. Drag events from the
 * handles reach the @Subscribe onEvent, which moves the left margin, the right margin or both
 * unless isPlaying is set. Every layout change reapplies the params, forces a measure and layout
 * pass, and posts PositionUpdated on EventBusAudio. initBoundaries must run before initPositions,
 * because the clamping reads mLeftBound and mRightBound, which are 0 until then.
 */
package quabevio.melvovio.audio.views.audioclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.data.AudioClipData;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.views.audioclip.events.ClipDraggerPositionEvent;
import quabevio.melvovio.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;

import unnamed.StackLogger;

public class ClipSelectionControl extends RelativeLayout
{
    /**
     * Center delta carried into the next center move. Accepted center moves and the left and right
     * handles reset it to 0.
     */
    int cached_delta        = 0;
    /**
     * 16 dp in pixels; each handle sits this far outside the clip panel's edge, and twice this far
     * when the center handle is narrower than two offsets.
     */
    protected int offset    = ((int)UIUtils.convertDpToPixels(16));
    /**
     * Only read in init, where true tints the three handles so their touch areas can be seen.
     */
    protected boolean debug = false;

    /**
     * Width limits for the clip panel used by onEvent to decide whether an edge drag may go on;
     * both stay 0 until initPositions sets them.
     */
    protected int min;
    protected int max;

    /**
     * When true, onEvent returns at once, so drags change nothing and post no PositionUpdated.
     */
    protected boolean isPlaying = false;

    protected View mDraggerLeftBackground  = null;
    protected View mDraggerRightBackground = null;

    protected ClipDragger mDraggerLeft     = null;
    protected ClipDragger mDraggerRight    = null;
    protected ClipDragger mDraggerCenter   = null;

    protected LinearLayout mAudioClipControl    = null;
    protected BaseTextView mTimeDelta           = null;
    /**
     * Filled only by configure, with a copy of the passed clip data.
     */
    protected AudioClipData inital              = null;

    /**
     * Allowed extents, widened by the background widths in initBoundaries; onEvent rejects left
     * positions at or below mLeftBound and right positions at or above mRightBound.
     */
    protected int mLeftBound  = 0;
    protected int mRightBound = 0;


    /**
     * Uility class that is posted to the event bus, used to notify the parent view
     * when this view has been redrawn
     */
    public static class PositionUpdated
    {
    }


    /**
     * Call on by view instanciation, not by the user
     */
    public ClipSelectionControl(Context context)
    {
        super(context);
        // init runs after super so getContext() is available for inflation.
        init();
    }


    /**
     * Call on by view instanciation, not by the user
     */
    public ClipSelectionControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }


    /**
     * Call on by view instanciation, not by the user
     */
    public ClipSelectionControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }


    /*************************************************************************
     ** Brief: Initializes all elements that belong this view
     **
     **************************************************************************/
    private void init()
    {
        // Logs the caller as each instance is built; finalize logs the same marker, so creation
        // and collection can be matched in the log.
        StackLogger.getInstance().printCallerWithMessage(" ------------------------------------- >> ");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the XML root's layout_ attributes are dropped, and addView gives it
        // this RelativeLayout's default params.
        View v                  = inflater.inflate(R.layout.nux_clip_selection_control, null);
        addView(v);

        mAudioClipControl = (LinearLayout) v.findViewById(R.id.audio_clip_control);
        // These casts need the layout to declare ClipDragger views under these ids, or they throw
        // ClassCastException.
        mDraggerLeft      = (ClipDragger ) v.findViewById(R.id.clip_dragger_left);
        mDraggerRight     = (ClipDragger ) v.findViewById(R.id.clip_dragger_right);
        mDraggerCenter    = (ClipDragger ) v.findViewById(R.id.clip_dragger_center);

        mDraggerLeftBackground  = v.findViewById(R.id.clip_dragger_left_background);
        mDraggerRightBackground = v.findViewById(R.id.clip_dragger_right_background);

        mTimeDelta        = (BaseTextView) v.findViewById(R.id.time_selected);

        mAudioClipControl.addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom)
            {
                // Removed first so the setLayoutParams below, which triggers another layout, does
                // not re-enter this listener; the height cap is applied once, on the first layout.
                mAudioClipControl.removeOnLayoutChangeListener(this);
                int maxHeight = (int) UIUtils.convertDpToPixels(200);
                // Caps the panel at 200 dp, so a 260 dp first layout becomes 200 dp; shorter
                // panels keep their height.
                if ((bottom - top) > maxHeight) {
                    ViewGroup.LayoutParams ll = mAudioClipControl.getLayoutParams();
                    ll.height = maxHeight;
                    mAudioClipControl.setLayoutParams(ll);
                }
            }
        });

        if(debug )
        {
            mDraggerCenter.setBackgroundColor(0x4DFF0000);
            mDraggerLeft.setBackgroundColor(0x4D0000FF);
            mDraggerRight.setBackgroundColor(0x4D00FF00);
        }
    }


    @Override
    public void finalize() throws Throwable
    {
         // Logs before chaining to the superclass finalizer.
         StackLogger.getInstance().printCallerWithMessage(" ------------------------------------- >> ");
         super.finalize();
    }


    /**
     * Forces the view through another full measure and layout pass so that
     * children pick up margins changed by setMargins().
     */
    private void reLayoutChildren(View v)
    {
        // Measures with the current measured size as EXACTLY, so this view keeps its size while
        // RelativeLayout re-measures its children against the new margins.
        int widthSpec = MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
        // Lays out at the current bounds, so only the children move.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }


    /*************************************************************************
     ** Breif: Update all elements to display their new locations. Used when manipulating
     **        this views elements.
     **
     **************************************************************************/
    private void updateLayout(int left, int right)
    {
        // The casts assume each child's parent is a RelativeLayout.
        LayoutParams   rlp_audio_clip_control = (LayoutParams) mAudioClipControl.getLayoutParams();
        LayoutParams       rlp_dragger_left   = (LayoutParams)      mDraggerLeft.getLayoutParams();
        LayoutParams       rlp_dragger_right  = (LayoutParams)     mDraggerRight.getLayoutParams();

        // Shifts the panel left so the handle's center lines up with its background's center: left
        // 100, handle 48, background 16 gives 100 - (24 - 8) = 84.
        int margin_left   = left  - (mDraggerLeft.getWidth() /2 - mDraggerLeftBackground.getWidth() /2);
        // Right margin so the right background ends at right: width 1000, right 800, background 16
        // gives 184.
        int margin_right  = getWidth() -(right+ mDraggerRightBackground.getWidth() );

        rlp_audio_clip_control.setMargins( margin_left
                                         , rlp_audio_clip_control.topMargin
                                         , margin_right
                                         , rlp_audio_clip_control.bottomMargin
                                         );


        // The handles overhang the given positions by offset: left 100 with offset 32 puts the
        // left handle at 68.
        rlp_dragger_left.setMargins ( left - offset, rlp_dragger_left.topMargin, rlp_dragger_left.rightMargin, rlp_dragger_left.bottomMargin);
        rlp_dragger_right.setMargins( rlp_dragger_right.leftMargin
                                    , rlp_dragger_right.topMargin
                                    , getWidth() - (right+offset)
                                    , rlp_dragger_right.bottomMargin
                                    );

        mAudioClipControl.setLayoutParams(rlp_audio_clip_control);
        mDraggerLeft.setLayoutParams(rlp_dragger_left);
        mDraggerRight.setLayoutParams(rlp_dragger_right);

        // Force a re-layout so the new margins take effect - see reLayoutChildren
        reLayoutChildren(this);

        // Posted after the layout pass so receivers read the new positions.
        EventBusAudio.getDefault().post(new PositionUpdated());
    }


    /*************************************************************************
     ** Breif: Stores a copy of the initial clip data
     **
     **************************************************************************/
    public void configure(AudioClipData aCD)
    {
        // Stores a copy, so later changes to the caller's object do not reach it.
        inital = new AudioClipData(aCD);
    }


    /*************************************************************************
     ** Breif: Returns the position of the inside edge of the left dragger.
     **
     **************************************************************************/
    public int getLeftInsidePosition()
    {
        int left  = mAudioClipControl.getLeft();
        // The background's right edge is in the panel's coordinates, so adding the panel's left
        // gives a position in this view: panel left 84 plus 16 gives 100.
        int width = mDraggerLeftBackground.getRight();
        return(width+left);
    }


    /*************************************************************************
     ** Breif: Returns the position of the inside edge of the right dragger.
     **
     **************************************************************************/
    public int getRightInsidePosition()
    {
        int left  = mAudioClipControl.getLeft();
        // Same sum with the right background's left edge, giving the inner side of the right
        // handle in this view's coordinates.
        int width = mDraggerRightBackground.getLeft();
        return(width+left);
    }


    /*************************************************************************
     ** Breif: Tells this element what the outer bounds of the draggers are.
     **
     **************************************************************************/
    public void initBoundaries(int leftBound, int rightBound)
    {
        // Reads widths, which are 0 before layout, so call this after the view is laid out:
        // leftBound 50 with a 16 px background gives 34.
        mLeftBound  = leftBound  - (  mDraggerLeftBackground.getWidth() );
        mRightBound = rightBound + ( mDraggerRightBackground.getWidth() );
    }


    /*************************************************************************
     ** Breif: Tells the left and right draggers where the parent's left edge lies,
     **        so raw touch positions can be converted to positions in this view.
     **
     **************************************************************************/
    public void initParentBoundaries(int leftBound)
    {
        // Only the edge handles get this; the center handle's raw position is never adjusted, and
        // its moves are driven by delta alone.
        mDraggerLeft.setParentLeftBound( leftBound );
        mDraggerRight.setParentLeftBound( leftBound );
    }


    /*************************************************************************
     ** Breif: Repositions the left and right drag handles
     **
     **************************************************************************/
    public void initPositions(int leftPosition, int rightPosition)
    {
        // Clamps into the stored bounds: a left position of 20 with mLeftBound 34 becomes 34.
        leftPosition  = Math.max(leftPosition, mLeftBound);
        rightPosition = Math.min(rightPosition, mRightBound);

        // For a width of 800 and 16 px backgrounds, min is 100 - 16 = 84 and max is 400 + 16 + 16
        // = 432.
        min = (getWidth()/8)-mDraggerLeftBackground.getWidth();
        max = ((getWidth()/2)+mDraggerLeftBackground.getWidth()) + mDraggerRightBackground.getWidth();

        updateLayout(leftPosition, rightPosition);
    }


    /*************************************************************************
     ** Breif: Start ClipDraggerPositionEvent() eventStart
     **        - On dragger movement - the displayed position of the audio-clips
     **          related menu items are adjusted.
     **
     **************************************************************************/
    @Subscribe
    public void onEvent(ClipDraggerPositionEvent event)
    {
        // Returns before any params are read or changed.
        if(isPlaying)
        {
            return;
        }

        LayoutParams   rlp_audio_clip_control = (LayoutParams) mAudioClipControl.getLayoutParams();
        LayoutParams       rlp_dragger_left   = (LayoutParams)      mDraggerLeft.getLayoutParams();
        LayoutParams       rlp_dragger_right  = (LayoutParams)     mDraggerRight.getLayoutParams();

        // Each branch assigns these before it reads them.
        int    margin_left = -0xFFFF;
        int        parentW = 0xFFFF;
        int      requiredW = 0;
        int        position= 0;
        int currentWidth   = 0;

        if( event.getView() == mDraggerLeft )
        {
            // position is the raw touch X minus the parent left bound given by
            // initParentBoundaries.
            if( (event.getPosition() > mLeftBound) )
            {
                // Accepts when the width is between the limits, or at or below min and the edge
                // moves left (widening), or at or above max and it moves right (narrowing).
                if( mAudioClipControl.getWidth() > min && mAudioClipControl.getWidth() < max ||
                    rlp_audio_clip_control.leftMargin > event.getPosition() &&
                    mAudioClipControl.getWidth() <= min ||
                     rlp_audio_clip_control.leftMargin < event.getPosition() &&
                     mAudioClipControl.getWidth() >= max )
                {
                    margin_left = position = event.getPosition();
                    parentW                = getWidth();
                    // Pulls the edge back if the panel plus both overhangs would not fit: width
                    // 800, right margin 700, position 100, offset 32 gives 864, so the margin
                    // drops to 36.
                    requiredW              = margin_left + rlp_audio_clip_control.rightMargin + (offset*2);
                    // Measured from the raw position, not the adjusted margin: width 800, position
                    // 50 and right margin 100 give 650; with max 432 the margin moves right by 218
                    // to 268.
                    currentWidth           = getWidth()-(position+rlp_audio_clip_control.rightMargin);

                    if( requiredW > parentW )
                    {
                        margin_left -= (requiredW-parentW);
                    }

                    if( currentWidth > max )
                    {
                        margin_left += (currentWidth-max);
                    }

                    rlp_audio_clip_control.setMargins( margin_left, rlp_audio_clip_control.topMargin, rlp_audio_clip_control.rightMargin, rlp_audio_clip_control.bottomMargin);
                    rlp_dragger_left.setMargins(margin_left - offset, rlp_dragger_left.topMargin, rlp_dragger_left.rightMargin, rlp_dragger_left.bottomMargin);

                    // Each accepted move resets the carried center delta.
                    cached_delta = 0;
                }
            }
        }

        if( event.getView() == mDraggerRight    )
        {
            if( (event.getPosition() < mRightBound) )
            {
                // Mirrors the left test with margins measured from the right edge: a smaller new
                // right margin widens the panel, a larger one narrows it.
                if( mAudioClipControl.getWidth() > min && mAudioClipControl.getWidth() < max ||
                    rlp_audio_clip_control.rightMargin > getWidth() - event.getPosition() &&
                    mAudioClipControl.getWidth() <= min ||
                    rlp_audio_clip_control.rightMargin < getWidth() - event.getPosition() &&
                    mAudioClipControl.getWidth() >= max )
                {
                    // Here margin_left holds the new right margin: width 800 and position 700 give
                    // 100.
                    margin_left = position = getWidth() - event.getPosition();
                    parentW                = getWidth();
                    requiredW              = margin_left + rlp_audio_clip_control.leftMargin + (offset*2);
                    currentWidth           = getWidth()-(position+rlp_audio_clip_control.leftMargin);

                    if( requiredW > parentW )
                    {
                        margin_left -= (requiredW-parentW);
                    }

                    if( currentWidth > max )
                    {
                        margin_left += (currentWidth-max);
                    }

                    rlp_audio_clip_control.setMargins( rlp_audio_clip_control.leftMargin, rlp_audio_clip_control.topMargin, margin_left        , rlp_audio_clip_control.bottomMargin);
                    rlp_dragger_right.setMargins( rlp_dragger_right.leftMargin, rlp_dragger_right.topMargin, margin_left + offset, rlp_dragger_right.bottomMargin);

                    cached_delta = 0;
                }
            }
        }

        if( event.getView() == mDraggerCenter   )
        {
            // cached_delta is added to the event's delta; the position is measured against the
            // margins in the params at the time, which already hold earlier accepted moves.
            int    delta = cached_delta + event.getDelta();
            // GestureDetector reports distanceX as previous minus current X, so a positive delta
            // moves the panel left: margins 100 and 200 with delta 10 become 90 and 210.
            int   margin = rlp_audio_clip_control.leftMargin - delta;
            int  right   = rlp_audio_clip_control.rightMargin+ delta;
            int  width   = getWidth();

            // With width 800 and mRightBound 816 the right margin must stay above -16.
            if( (margin > mLeftBound && right > width - mRightBound ))
            {
                // Moves a negative margin onto the other side so the sum stays the same: -5 and
                // 215 become 0 and 210.
                if(margin < 0) {
                    right -= -margin;
                    margin+= -margin;
                }

                if(right< 0) {
                    margin-= -right;
                    right += -right;
                }

                rlp_audio_clip_control.setMargins(    margin, rlp_audio_clip_control.topMargin, right , rlp_audio_clip_control.bottomMargin );
                rlp_dragger_left.setMargins( margin , rlp_dragger_left.topMargin     , rlp_dragger_left.rightMargin, rlp_dragger_left.bottomMargin);
                rlp_dragger_right.setMargins( rlp_dragger_right.leftMargin, rlp_dragger_right.topMargin , right, rlp_dragger_right.bottomMargin);

                cached_delta = 0;
            }
        }

        // These assignments replace the handle margins set above, so the overhang is decided here:
        // with offset 32 and a 50 px center handle, the left handle sits 64 px left of the panel.
        if( mDraggerCenter.getWidth() < offset*2)
        {
            rlp_dragger_left.leftMargin   = rlp_audio_clip_control.leftMargin  - offset *2;
            rlp_dragger_right.rightMargin = rlp_audio_clip_control.rightMargin - offset *2;
        }
        else
        {
            rlp_dragger_left.leftMargin   = rlp_audio_clip_control.leftMargin  - offset;
            rlp_dragger_right.rightMargin = rlp_audio_clip_control.rightMargin - offset;
        }


        // Applied even when no branch accepted the move, so the overhang rule above always takes
        // effect.
        mAudioClipControl.setLayoutParams(rlp_audio_clip_control);
        mDraggerLeft.setLayoutParams(rlp_dragger_left);
        mDraggerRight.setLayoutParams(rlp_dragger_right);

        // Force a re-layout so the new margins take effect - see reLayoutChildren
        reLayoutChildren( ClipSelectionControl.this );

        // Posted on every event that gets past the isPlaying check, moved or not.
        EventBusAudio.getDefault().post(new PositionUpdated());
    }


    /*************************************************************************
     ** Breif: Set the current state of the audio clip and prevent adjustment if
     **        currently playing audio.
     **
     **************************************************************************/
    public void setIsPlaying(boolean isPlaying)
    {
        // Only gates onEvent; initPositions still moves the handles while this is true.
        this.isPlaying = isPlaying;
    }


    /*************************************************************************
     ** Breif: Set the timer that keeps track of the length of the clip
     **
     **************************************************************************/
    public void updateTime(String delta)
    {
        // Sets the label directly, so like any view update it must run on the UI thread.
        mTimeDelta.setText(delta);
    }
}
