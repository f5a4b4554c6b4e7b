/*
 * Builds its rays lazily: the first onDraw makes the bounding rectangle and, when no rays exist
 * yet, creates them from the measured size, which also starts the animation. Styled attributes
 * read at construction set radius ratio, duration, direction and ray width, and the theme supplies
 * the start color. The arcs themselves are static; the spin, growth and fade come from one
 * AnimationSet applied to the whole view.
 */
package quabevio.melvovio.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import quabevio.melvovio.R
import java.util.Random
import kotlin.properties.Delegates

/**
 * Draws four gradient rays that grow, fade in and rotate around the view's center.
 */
class SunRayView : View {
    /**
     * Each constructor resolves this theme color before init; reading it earlier throws because of
     * the notNull delegate.
     */
    private var startColor by Delegates.notNull<Int>()
    private val paint: Paint = Paint()

    /**
     * Cached from the size at the first onDraw and reused on every later draw.
     */
    private var rect: RectF? = null

    private var radialGradients: MutableList<Ray> = ArrayList()

    private var radiusRatio = 0.9f

    private var animDuration = 5000

    private var clockwise: Boolean = false

    private var rayWidth: Float = 24f

    constructor(context: Context?) : super(context) {
        val typedValue = TypedValue()
        this.context.theme.resolveAttribute(R.attr.otRPSunRay, typedValue, true)
        startColor = typedValue.data
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val typedValue = TypedValue()
        this.context.theme.resolveAttribute(R.attr.otRPSunRay, typedValue, true)
        startColor = typedValue.data
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        val typedValue = TypedValue()
        this.context.theme.resolveAttribute(R.attr.otRPSunRay, typedValue, true)
        startColor = typedValue.data
        init(attrs)
    }

    private fun initRays() {
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius scales with half the width only: at width 400 and ratio 0.9 it is 180.
        val radius = centerX * radiusRatio
        for (angles in arrayOf(0f, 90f, 180f, 270f)) {
            // Each ray starts at its quadrant angle plus a random 0 to 24 degrees, e.g. 90 + 17
            // gives 107.
            val angle = (Random().nextInt(25) + angles).toFloat()
            val radialGradient =
                RadialGradient(centerX, centerY, radius, startColor, 0, Shader.TileMode.CLAMP);
            radialGradients.add(Ray(radialGradient, angle))
        }
        startAnimations()
    }

    private fun startAnimations() {
        // One full turn per animDuration, negative for counterclockwise, repeated without end.
        val angle = if (clockwise) 360f else -360f
        val rotateAnimation = RotateAnimation(0f, angle, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = animDuration.toLong()

        val scaleAnimation: Animation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 1000

        val alphaAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.duration = 2000

        // Passing false lets each child keep its own interpolator and duration, so the scale ends
        // after 1 s and the fade after 2 s while rotation continues.
        val animations = AnimationSet(false)
        animations.addAnimation(scaleAnimation)
        animations.addAnimation(rotateAnimation)
        animations.addAnimation(alphaAnimation)

        startAnimation(animations)
    }

    fun init(attrs: AttributeSet?) {

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.SunRayView)
        // Unset attributes keep the field defaults declared above.
        if (a.hasValue(2)) {
            radiusRatio = a.getFloat(2, 0.9f)
        }
        if (a.hasValue(0)) {
            animDuration = a.getInteger(0, 5000)
        }

        if (a.hasValue(1)) {
            clockwise = a.getBoolean(1, false)
        }

        if (a.hasValue(3)) {
            rayWidth = a.getFloat(3, rayWidth)
        }

        a.recycle()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (rect == null) {
            rect = RectF(0F, 0F, width.toFloat(), height.toFloat())
        }

        // Deferred to draw time because width and height are still zero inside the constructors.
        if (radialGradients.isEmpty()) {
            initRays()
        }

        for (ray in radialGradients) {
            paint.shader = ray.radialGradient
            // Each arc sweeps rayWidth degrees from the ray's angle, and useCenter true makes it a
            // wedge from the center.
            canvas?.drawArc(rect!!, ray.angle, rayWidth, true, paint)
        }
    }
}
