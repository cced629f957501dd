/*
 * Lets the user pick, drag and rotate products in the 3D cloud fragment by touch, and hands single
 * taps to a subclass. While AR tracking is not paused, onTouch runs a small state machine over one
 * shared set of fields. ACTION_DOWN hit-tests and stores the grabbed product and world point.
 * ACTION_MOVE translates the product on a horizontal plane with one finger, or rotates it with
 * two. Pointer up, cancel and ACTION_UP end the gesture through resetTouches. Every event is then
 * forwarded to a GestureDetector, which turns taps into onClickDetected calls and long presses
 * into RaiseProduct calls.
 */
package com.vallero.homeserviceswebkittemplate.shared.models

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.google.ar.core.TrackingState
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.product.MXTProduct
import glm_.vec2.Vec2
import glm_.vec3.Vec3

abstract class ProductTouchHandler constructor(private val fragment: MXT3DCloudFragment) : View.OnTouchListener {

    /**
     * Product chosen by the ACTION_DOWN hit test. Non-null means a drag or rotation is in
     * progress. resetTouches passes a copy of it to LowerProduct and then clears it.
     */
    private var productSelected: MXTProduct? = null

    /**
     * Set by any ACTION_MOVE, so ACTION_UP skips performClick for a touch that dragged.
     */
    private var didMove: Boolean = false

    /**
     * Pointer ids for the two-finger rotation, used to tell which finger a move belongs to. Both
     * are cleared in resetTouches.
     */
    private var firstTouchId: Int? = null
    private var secondTouchId: Int? = null
    /**
     * World point where the down hit test landed; the drag plane passes through it. X and Z
     * advance after every one-finger move, so each move produces only its own increment.
     */
    private var touchedProductPointHeight: Float = 0f
    private var touchedProductPointX: Float = 0f
    private var touchedProductPointZ: Float = 0f

    /**
     * View bounds in parent coordinates, refreshed on each down and pointer down.
     */
    private var hitRect: Rect = Rect()

    private val vec2Finger0: Vec2 = Vec2()
    private val vec2Finger1: Vec2 = Vec2()
    private val vec2Finger0Delta: Vec2 = Vec2()
    private val vec2Finger1Delta: Vec2 = Vec2()

    /**
     * Screen gap between the finger and the projected grab point, subtracted during drags so the
     * product does not jump to the finger. It is reset to zero on each down.
     */
    private var touchOffset: Vec2 = Vec2()

    /**
     * Full GL width of horizontal swipe gives 12 degrees; for example, 270 px on a 1080 px width
     * rotates 270 / 1080 * 12 = 3 degrees.
     */
    private val degPerPercent: Float = 12.0f

    private fun eventInView(view: View, motionEvent: MotionEvent): Boolean {
        // Adds the view's position to the event coordinates, which are relative to the view, so
        // they match the parent-coordinate rectangle that getHitRect fills.
        return hitRect.contains(Math.round(view.x + motionEvent.x), Math.round(view.y + motionEvent.y))
    }

    /**
     * Fed at the end of every onTouch call, including while tracking is paused, so taps and long
     * presses are detected apart from the manual drag logic.
     */
    private val gestureDetector: GestureDetector =
        GestureDetector(
            WebkitApplication.getInstance(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    // Acts only while a product is held from ACTION_DOWN. It passes a copy using
                    // the same 0.25f height argument that dragging uses.
                    if (productSelected != null) {
                        val temp = productSelected
                        fragment.RaiseProduct(
                            temp?.Copy(),
                            0.25f
                        )
                    }
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Runs a fresh hit test instead of reading productSelected, because onTouch
                    // handles ACTION_UP, and resetTouches clears the selection, before the
                    // detector sees the event.
                    val touchRayOrigin = Vec3()
                    val touchRayEnd = Vec3()
                    val productHitResultList: ArrayList<MXTProduct> = ArrayList()
                    val productHit = fragment.ProductHitTest(
                        e.rawX,
                        e.rawY,
                        touchRayOrigin,
                        touchRayEnd,
                        productHitResultList
                    )

                    // Reports null for a tap on empty space, otherwise a copy of the first hit
                    // product. Returning true marks the tap as consumed.
                    onClickDetected(if (productHit == null) {
                        null
                    } else {
                        productHitResultList[0].Copy()
                    })

                    return true
                }
            }
        )


    private fun resetTouches() {
        // Ends a gesture. It lowers the held product using a copy, then clears the move flag, the
        // selection and both pointer ids, so the next ACTION_DOWN starts fresh.
        if (productSelected != null) {
            val temp = productSelected
            fragment.LowerProduct(temp?.Copy())
        }

        didMove = false
        productSelected = null
        firstTouchId = null
        secondTouchId = null
    }

    fun getFragment(): MXT3DCloudFragment = fragment

    /**
     * Subclass hook for single taps.
     */
    abstract fun onClickDetected(productDetected: MXTProduct?)

    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        //handle product selection, dragging and rotation unless AR tracking is paused
        if (fragment.activeARTrackingState != TrackingState.PAUSED) {
            when (ev.actionMasked) {

                MotionEvent.ACTION_DOWN -> {

                    // Captured at gesture start so the ACTION_UP check uses the view's current
                    // bounds.
                    v.getHitRect(hitRect)
                    touchOffset = Vec2()
                    val touchRayOrigin = Vec3()
                    val touchRayEnd = Vec3()
                    val productHitResultList: ArrayList<MXTProduct> = ArrayList()
                    // The vector this writes into touchRayOrigin becomes the grabbed world point.
                    // The result list supplies the product.
                    val productHit = fragment.ProductHitTest(
                        ev.rawX,
                        ev.rawY,
                        touchRayOrigin,
                        touchRayEnd,
                        productHitResultList
                    )

                    if (productHit != null) {

                        productSelected = productHitResultList[0]

                        // Remembered so two-finger moves can tell which finger moved.
                        firstTouchId = ev.getPointerId(ev.getActionIndex())

                        vec2Finger0.x = ev.rawX
                        vec2Finger0.y = ev.rawY
                        touchedProductPointHeight = touchRayOrigin.y
                        touchedProductPointX = touchRayOrigin.x
                        touchedProductPointZ = touchRayOrigin.z

                        // For a product with a parent, the grab height becomes the parent's y and
                        // the grab point is reprojected to the screen. touchOffset records the
                        // finger minus that point. For example, a finger at (500, 800) and a
                        // projected point at (480, 760) give an offset of (20, 40); a later move
                        // to (520, 820) then casts at (500, 780). Without a parent, or if either
                        // lookup returns null, the offset stays zero.
                        val parentProduct = fragment.GetPlacedProductParent(productSelected!!)
                        if (parentProduct != null) {

                            val parentPosition =
                                fragment.GetPlacedProductPosition(parentProduct)
                            if (parentPosition != null) {
                                touchedProductPointHeight = parentPosition.y
                                val pointOnScreen = fragment.PointToScreen(
                                    Vec3(
                                        touchedProductPointX,
                                        touchedProductPointHeight,
                                        touchedProductPointZ
                                    )
                                )
                                if (pointOnScreen != null) {
                                    touchOffset = Vec2(
                                        vec2Finger0.x.toFloat() - pointOnScreen.x.toFloat(),
                                        vec2Finger0.y.toFloat() - pointOnScreen.y.toFloat()
                                    )
                                }
                            }
                        }
                    }

                }
                MotionEvent.ACTION_UP -> {
                    // Clicks only if the finger never moved and was lifted inside the view bounds.
                    if (!didMove && eventInView(v, ev)) {
                        v.performClick()
                    }
                    resetTouches()
                }
                MotionEvent.ACTION_MOVE -> {
                    didMove = true
                    if (productSelected != null) {
                        if (ev.pointerCount == 1) {
                            fragment.RaiseProduct(productSelected, 0.25f)

                            //one finger translates along the floor
                            vec2Finger0Delta.x = ev.rawX - vec2Finger0.x
                            vec2Finger0Delta.y = ev.rawY - vec2Finger0.y
                            vec2Finger0.x = ev.rawX
                            vec2Finger0.y = ev.rawY

                            val touchRayEnd = Vec3()

                            // Casts the offset-corrected touch onto a plane with normal (0, 1, 0)
                            // through the grab point, writing the hit into touchRayEnd.
                            fragment.GeneralPlaneHitTest(
                                ev.rawX - touchOffset.x,
                                ev.rawY - touchOffset.y,
                                Vec3(touchedProductPointX, touchedProductPointHeight, touchedProductPointZ),
                                Vec3(
                                    0,
                                    1,
                                    0
                                ),
                                touchRayEnd
                            )

                            // Delta from the stored grab point. For example, a grab at x 1.0, z
                            // 2.0 and a hit at x 1.3, z 1.8 give moves of 0.3 and -0.2.
                            val moveDeltaX = touchRayEnd.x - touchedProductPointX
                            val moveDeltaZ = touchRayEnd.z - touchedProductPointZ

                            //check side of the camera to make sure we don't pass through it
                            val currProductPosition =
                                fragment.GetPlacedProductPosition(productSelected!!)
                            if (currProductPosition != null) {
                                val cameraPosition = fragment.GetRenderCameraPosition()
                                if (cameraPosition != null) {
                                    val cameraForward = fragment.GetRenderCameraForward()
                                    if (cameraForward != null) {
                                        val newVectorToCamera = currProductPosition.plus(
                                            Vec3(
                                                moveDeltaX,
                                                0.0f,
                                                moveDeltaZ
                                            )
                                        ).minus(cameraPosition)

                                        // Applies the move only if the product's new position
                                        // minus the camera position has a positive dot product
                                        // with camera forward, meaning it stays in front of the
                                        // camera. Otherwise this event's move is dropped. Any null
                                        // lookup also skips the move.
                                        if (newVectorToCamera.dot(cameraForward) > 0) {
                                            fragment.TranslateProductX(
                                                moveDeltaX,
                                                productSelected!!,
                                                true
                                            )
                                            fragment.TranslateProductZ(
                                                moveDeltaZ,
                                                productSelected!!,
                                                true
                                            )
                                            fragment.RaiseProduct(productSelected, 0.25f)
                                        }
                                    }
                                }
                            }

                            // Advances even when the move was dropped, so the next delta is
                            // measured from this hit rather than accumulating.
                            touchedProductPointX = touchRayEnd.x
                            touchedProductPointZ = touchRayEnd.z
                        } else if (ev.pointerCount == 2) {
                            //two finger rotate

                            if (firstTouchId != null && ev.getPointerId(ev.actionIndex) == firstTouchId) {
                                // Only the finger whose id matches the action index updates its
                                // delta, and the other finger's delta is zeroed. As a result,
                                // moves attributed to the second finger produce no rotation below.
                                vec2Finger0Delta.x = ev.rawX - vec2Finger0.x
                                vec2Finger0Delta.y = ev.rawY - vec2Finger0.y
                                vec2Finger0.x = ev.rawX
                                vec2Finger0.y = ev.rawY
                                vec2Finger1Delta.x = 0.0f
                                vec2Finger1Delta.y = 0.0f
                            } else if (secondTouchId != null && ev.getPointerId(ev.actionIndex) == secondTouchId) {
                                vec2Finger1Delta.x = ev.rawX - vec2Finger1.x
                                vec2Finger1Delta.y = ev.rawY - vec2Finger1.y
                                vec2Finger1.x = ev.rawX
                                vec2Finger1.y = ev.rawY
                                vec2Finger0Delta.x = 0.0f
                                vec2Finger0Delta.y = 0.0f
                            }

                            // Rotation uses only finger 0's horizontal delta, scaled by
                            // degPerPercent over the GL width. It is skipped when the width is
                            // unavailable.
                            val screenWidth = fragment.GetGLWidth()
                            if (screenWidth != null) {
                                fragment.RotateProductDegrees(
                                    vec2Finger0Delta.x / screenWidth.toFloat() * degPerPercent,
                                    productSelected!!
                                )
                            }
                        }
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    v.getHitRect(hitRect)
                    // A second finger while a product is held records its id and start position
                    // for rotation. A new finger with no selection, or a third finger, ends the
                    // gesture instead.
                    if (productSelected != null && ev.pointerCount == 2) {
                        secondTouchId = ev.getPointerId(ev.actionIndex)
                        vec2Finger1.x = ev.rawX
                        vec2Finger1.y = ev.rawY
                    } else {
                        resetTouches()
                    }
                }
                MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                    //lifting any finger ends the manipulation
                    resetTouches()
                }
            }
        }


        // The return value comes from the detector alone, whether or not a product was moved.
        return gestureDetector.onTouchEvent(ev)
    }

}
