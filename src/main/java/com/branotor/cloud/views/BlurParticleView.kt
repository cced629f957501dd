/*
 * Draws semi-transparent grey circles that slowly fade in and out over a ConstraintLayout. After
 * the first layout with a non-zero size, five particles are placed at random spots. A particle's
 * first draw starts its fade: alpha rises by one every FADE_SPEED ms up to 175, then falls back to
 * 0, and the view is invalidated at each step. When a fade ends, the particle's listener removes
 * it from particles and posts the list through the view model. The observer, registered once a
 * lifecycle owner is attached, then adds one new particle while fewer than eight remain.
 */
package com.branotor.cloud.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.branotor.cloud.viewmodels.BlurParticleViewModel

import java.math.BigDecimal

import kotlin.math.roundToInt

class BlurParticleView(context: Context, attributeSet: AttributeSet) :
    MVVMConstraintLayout(context, attributeSet) {

    /**
     * Read by draw on every frame, and changed by the layout listener, the completion listeners
     * and the observer.
     */
    val particles = ArrayList<BlurParticle>()

    /**
     * Built directly rather than through a ViewModelProvider, so it belongs to this view instance
     * only.
     */
    internal val viewModel = BlurParticleViewModel()

    inner class BlurParticle(
        val posX: Float,
        val posY: Float,
        val radius: Float,
        val dx: Float,
        val dy: Float,
        val animationListener: BlurParticleAnimationListenener
    ) {
        // Makes sure only the first draw schedules the fade, however often the view redraws.
        var hadStartedAnimating = false
        // Tied to the Looper of the thread that creates the particle; the !! throws if that thread
        // has none. Every fade step runs on that thread.
        val handler: Handler =
            Handler(Looper.myLooper()!!)

        // Starts fully transparent, so the particle is invisible until fadeIn raises alpha.
        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#CCCCCC")
            alpha = 0
        }

        // The first call schedules fadeIn after a random delay of 10 to 100 ms; every call draws at
        // the paint's current alpha.
        fun draw(canvas: Canvas) {
            if (!hadStartedAnimating) {
                hadStartedAnimating = true
                handler.postDelayed({
                    fadeIn(canvas, paint)
                }, (10..100).random().toLong())
            }

            canvas.drawCircle(posX, posY, radius, paint)
        }

        // Each step waits FADE_SPEED ms and then raises alpha by one. Going from 0 to 175 takes
        // 176 steps, about 176 × 180 ms ≈ 31.7 s, and fadeOut takes about as long on the way down.
        fun fadeIn(canvas: Canvas, paint: Paint) {
            handler.postDelayed(
                Runnable {
                    if (paint.alpha >= 175) {
                        fadeOut(canvas, paint)
                    } else {
                        paint.alpha = paint.alpha + 1
                        // Refers to the outer view, since BlurParticle is an inner class; the
                        // redraw shows the new alpha.
                        invalidate()
                        fadeIn(canvas, paint)
                    }
                },
                FADE_SPEED
            )
        }

        fun fadeOut(canvas: Canvas, paint: Paint) {
            handler.postDelayed(
                Runnable {
                    if (paint.alpha <= 0) {
                        // Clears anything still pending on this particle's own handler; other
                        // particles have their own handlers and are not affected.
                        handler.removeCallbacksAndMessages(null)
                        // Inside the lambda, this is the BlurParticle, because a lambda has no
                        // this of its own.
                        animationListener.particleDidCompleteCycle(this)
                    } else {
                        paint.alpha = paint.alpha - 1
                        invalidate()
                        fadeOut(canvas, paint)
                    }
                },
                FADE_SPEED
            )
        }
    }

    interface BlurParticleAnimationListenener {
        fun particleDidCompleteCycle(particle: BlurParticle)
    }

    /**
     * Delay in ms between single alpha steps.
     */
    val FADE_SPEED: Long = 180

    init {
        // Positions need the measured size, so creation waits for a layout with non-zero width and
        // height. The listener is removed at once, so the particles are created only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // 0..4 is inclusive, giving five particles.
                    for (i in 0..4) {
                        particles.add(
                            BlurParticle(
                                posX = (0..measuredWidth).random().toFloat(),
                                posY = (0..measuredHeight).random().toFloat(),
                                radius = (30..100).random().toFloat(),
                                dx = getRandom(),
                                dy = getRandom(),
                                animationListener = object : BlurParticleAnimationListenener {
                                    override fun particleDidCompleteCycle(particle: BlurParticle) {
                                       particles.remove(particle)
                                       viewModel.updateParticles(particles)
                                    }
                                }
                            )
                        )
                    }
                }
            }
        })
        // ViewGroups skip their own drawing by default; without this, the overridden draw would
        // not paint the particles.
        setWillNotDraw(false)
    }

    /**
     * Converts dp to whole pixels using the display density; for example, 10 dp at density 2.0
     * gives 20.
     */
    private fun dpToPx(dp: Float): Int {
        return (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, resources.displayMetrics
        )).roundToInt()
    }

    /**
     * Runs function, with the view as receiver, once the view has a non-zero size, and then stops
     * listening.
     */
    fun View.afterMeasured(function: View.() -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    function()
                }
            }
        })
    }

    override fun draw(canvas: Canvas) {
        // Calling super first paints the background and children, so the particles end up on top.
        super.draw(canvas)
        particles.forEachIndexed { index, blurParticle ->
            blurParticle.draw(canvas)
        }
    }

    /**
     * Returns a value in [0, 10).
     */
    fun getRandom(): Float {
        return java.util.Random().nextFloat() * 10
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // LiveData has no value at first, so this runs only after a particle completes. Each post
        // adds at most one particle. For example, five alive, one finishes → four, one added →
        // five, so the count holds steady.
        viewModel._particles.observe(lifecycleOwner,
            Observer { newParticles ->
                // Spawn a replacement particle while fewer than eight are alive
                if (particles.size < 8) {
                    particles.add(
                        BlurParticle(
                            posX = (0..measuredWidth).random().toFloat(),
                            posY = (0..measuredHeight).random().toFloat(),
                            radius = (30..100).random().toFloat(),
                            dx = getRandom(),
                            dy = getRandom(),
                            animationListener = object : BlurParticleAnimationListenener {
                                override fun particleDidCompleteCycle(particle: BlurParticle) {
                                    particles.remove(particle)
                                    viewModel.updateParticles(particles)
                                }
                            }
                        )
                    )
                }
            }
        )
    }

    /**
     * Rounds through the decimal text of the float; for example, 2.345f.round(2) gives "2.345"
     * scaled HALF_UP to 2.35.
     */
    fun Float.round(decimals: Int): Float {
        var bd = BigDecimal(this.toString())
        bd = bd.setScale(decimals, BigDecimal.ROUND_HALF_UP)
        return bd.toFloat()
    }
}
