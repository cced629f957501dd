/*
 * Hosts an OpenGL ES 3 surface and acts as its own renderer, drawing the ARCore camera feed, a
 * hierarchy of MXTNode objects, a placement reticle and optional debug overlays on each frame.
 * StartAR, Resume, Pause and StopAR change renderstate and the render mode from the caller's
 * thread, and onDrawFrame on the GL thread reads renderstate to tear down, pause or advance the
 * session before refreshing camPose, viewmtx and projmtx and drawing. Nodes wait in the shared
 * newnodequeue until PlaceQueuedNodeOnPlane picks a position from newnodeanchor or newnodepose,
 * and AddNewNodes then attaches each one with a blob shadow. The screen-picking helpers reuse the
 * camera pose, intrinsics and window size stored by the most recent frame.
 */
package com.branotor.cloud.rendering

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.opengl.EGL14
import android.opengl.GLES30
import android.opengl.GLException
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.google.ar.core.Camera
import com.google.ar.core.CameraIntrinsics
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import com.branotor.cloud.debug.DebugViewManager
import com.branotor.cloud.extensions.MXT_ARCoreSessionManager
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product_detail.NodeAnimationManager
import com.branotor.cloud.product_detail.ProductDetailViewManager
import com.branotor.cloud.tooltip.TooltipManager
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import glm_.vec4.Vec4i
import java.io.IOException
import java.nio.IntBuffer
import java.util.Deque
import java.util.HashMap
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10
import kotlin.math.atan
import kotlin.math.tan

/**
 * The only constructor takes callbacks, so the view cannot be inflated from XML, and the lint
 * check for the standard view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class MXT_GLSurfaceView : GLSurfaceView, GLSurfaceView.Renderer {

    /**
     * Runs on the GL thread from onDrawFrame after StopAR has cleared renderstate, once the
     * session is stopped, the hierarchy is cleaned up and the stored tracking mode is reset.
     */
    private val OnStopEvent: () -> Unit
    /**
     * Called by ProcessPlanes the first time each plane is seen, on the GL thread.
     */
    private val OnPlaneEvent: (Plane) -> Unit

    //PRE AND POST RENDER EVENTS ARE INVOKED IMMEDIATELY BEFORE AND AFTER RENDERING ALL NODES
    private val OnPreRenderEvent: (GL10, Int, Int, FloatArray, FloatArray) -> Unit
    /**
     * Both receive the GL handle, window width, window height, view matrix and projection matrix,
     * in that order. Pre runs after the debug views, before nodes, reticle and bounding boxes;
     * post runs after those and after vPMatrix is updated.
     */
    private val OnPostRenderEvent: (GL10, Int, Int, FloatArray, FloatArray) -> Unit

    /**
     * Fired only when the camera's tracking state differs from
     * MXT3DCloudFragment.mTempTrackingMode; because teardown resets that to null, the first frame
     * after a restart always reports its state.
     */
    private val OnARTrackingStateChangeEvent: (TrackingState) -> Unit

    /**
     * Registered with the view only in the constructor and only when non-null, so assigning it
     * later does not attach it.
     */
    var TouchListener: OnTouchListener? = null
    /**
     * Set in onSurfaceChanged as width over height, for example 1080 by 1920 gives 0.5625.
     */
    private var WindowAspect = 1f

    /**
     * Zero until onSurfaceChanged runs; they size the viewport and turn screen pixels into the
     * -1..1 range used by the picking helpers.
     */
    internal var WindowWidth = 0
    internal var WindowHeight = 0

    /**
     * When true the camera image is drawn, the pose comes from ARCore and planes are reported;
     * when false the pose comes from externallySetCamPosition and externallySetCamRotation and 3D
     * content draws whatever the tracking state.
     */
    internal var renderVideo = true

    /**
     * Used as a set of planes already passed to OnPlaneEvent; it is cleared in onSurfaceCreated,
     * so planes are reported again after the GL surface is recreated.
     */
    private var planeList = HashMap<Plane, Plane>()

    //this is a dummy node that represents the root of the hierarchy
    val baseNode = MXTNode("BASE", null)

    private var blobShadowNode = MXTNode("blobplane", null)

    /**
     * Loads its shaders and cube map texture in onSurfaceCreated, once a GL context exists.
     */
    private val cubeMapRenderer = MXTCubeMapLoader()

    //reticle
    internal var useReticle = 0
    /**
     * useReticle picks what RenderReticle draws: 1 the default reticle, 2 the custom one, 3 the
     * cube reticle; any other value, including the initial 0, draws nothing.
     */
    internal val mxtdefaultreticle = MXTDefaultReticle()
    internal val mxtcustomreticle = MXTCustomReticle()

    /**
     * These debug renderers are created in onSurfaceCreated and drawn only while the matching
     * DebugViewManager flags are set.
     */
    private var planeRenderer = PlaneRenderer()
    private var pointCloudRenderer = PointCloudRenderer()

    /**
     * Column-major 4x4 matrices refreshed on each drawn frame; RenderNode, RenderNodes and
     * projectWorldToScreen read whatever the last frame left in them.
     */
    private val projmtx = FloatArray(16)
    private val viewmtx = FloatArray(16)

    /**
     * Holds projection times view, computed after the nodes are drawn each frame.
     */
    private val vPMatrix = FloatArray(16)

    /**
     * Translation x, y, z and rotation quaternion x, y, z, w, in the order ARCore's Pose
     * constructor takes them; the default rotation is identity. Read only when renderVideo is
     * false.
     */
    internal val externallySetCamPosition = floatArrayOf(0.0f, 0.0f, 0.0f)
    internal val externallySetCamRotation = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f)

    /**
     * Null until the first frame with a session; most helpers below return early or null while it
     * is null.
     */
    internal var camPose: Pose? = null
    /**
     * Updated only on frames where content is drawn, so it may lag the latest frame while tracking
     * is lost.
     */
    internal var camIntrinsics: CameraIntrinsics? = null
        private set

    /**
     * Its texture id is given to the session before every update, so the camera image lands in the
     * texture this renderer draws.
     */
    private var backgroundRenderer = ARCoreBackgroundRenderer()

    /**
     * Fed touch events only while productOnlyMode is on.
     */
    private var scaleGestureDetector: ScaleGestureDetector

    /**
     * These fields are static, so they are shared by every instance and outlive any single view;
     * the constructor resets the two placement targets.
     */
    companion object {
        /**
         * When both are set, placement and the reticle use newnodeanchor and ignore newnodepose.
         */
        internal var newnodeanchor: Plane? = null  //plane that new nodes are placed on
        internal var newnodepose: Pose? = null     //USED IF NO PLANE IS DETECTED
        /**
         * Drawn by RenderReticle when useReticle is 3.
         */
        internal var cubeReticle: MXTCubeReticle? = null
        /**
         * Its intersectRayPlane returns the distance along the ray to the hit, or null when there
         * is none; callers rebuild the hit point from that distance.
         */
        val intersectobj = glmhelper()
        /**
         * AddNewNodes drains newnodequeue while holding this lock.
         */
        internal val newnodequeueLock = ReentrantLock()
        internal val newnodequeue: Deque<MXTNode> = LinkedList()
    }

    /**
     * Setup order matters: the context version and config chooser must be set before setRenderer,
     * which starts the GL thread.
     */
    constructor(
        context: Context,
        onstopevent: () -> Unit,
        onprerenderevent: (GL10, Int, Int, FloatArray, FloatArray) -> Unit,
        onpostrenderevent: (GL10, Int, Int, FloatArray, FloatArray) -> Unit,
        onartrackingstatechangeevent: (TrackingState) -> Unit,
        onplaneevent: (Plane) -> Unit,
        listener: OnTouchListener?
    ): super(context) {

        OnStopEvent = onstopevent
        OnPlaneEvent = onplaneevent
        OnPreRenderEvent = onprerenderevent
        OnPostRenderEvent = onpostrenderevent
        OnARTrackingStateChangeEvent = onartrackingstatechangeevent
        TouchListener = listener

        // Pinch gestures are turned into product zoom calls by CustomOnScaleGestureListener.
        scaleGestureDetector = ScaleGestureDetector(context, CustomOnScaleGestureListener())

        // Keeping the EGL context across pause keeps textures and shaders alive, so
        // onSurfaceCreated need not rebuild everything after Pause and Resume.
        setPreserveEGLContextOnPause(true)

        // tell the GLSurfaceView what version of OpenGL ES we want
        setEGLContextClientVersion(3)

        // GLSurfaceView throws IllegalStateException if the chooser is set after setRenderer.
        setEGLConfigChooser(MXTConfigChooser())

        // With the 8-bit alpha config and a clear colour of alpha 0, pixels with nothing drawn
        // stay transparent and what lies behind the surface shows through.
        holder.setFormat(PixelFormat.TRANSLUCENT)

        // set this view as its own renderer
        // NOTE: this call automatically kicks off the rendering loop
        setRenderer(this)

        // only render on request until AR is started
        renderMode = RENDERMODE_WHEN_DIRTY

        // SurfaceView turns on willNotDraw by default; clearing it lets the normal View draw pass
        // run.
        setWillNotDraw(false)

        // Held as nullable, so every use goes through a safe call.
        displayRotationHelper = ARCoreDisplayRotationHelper(context)

        if(null != TouchListener) {
            setOnTouchListener(TouchListener as OnTouchListener)
        }

        // Clears placement targets left in the shared companion state, so new nodes are not placed
        // on a plane from an earlier view.
        newnodeanchor = null
        newnodepose = null

        // The helper receives this view, and onDrawFrame asks it whether a screen capture is
        // running.
        backgroundCaptor = MXT_GLSurfaceViewCaptureHelper(this)
    }

    /**
     * Drains the whole queue, so every queued node gets the same position and rotation. An
     * exception ends the drain: the node being processed is already removed, later nodes stay
     * queued for the next call, and the finally block always releases the lock.
     */
    internal fun AddNewNodes(position: Vec3, rotation: Quat, useBoundsHeight: Boolean = false, showTooltip: Boolean = true) {
        try {

            newnodequeueLock.lock()

            while (newnodequeue.size > 0) {
                val startnode = newnodequeue.removeFirst()

                // A random UUID makes every blob plane's name unique even when several nodes are
                // added at once.
                val uuid = UUID.randomUUID()
                val nodeName = "blobplane$uuid"

                //adding blurred shadow under the new node
                val blobplane = MXTNode(nodeName, null)
                blobplane.blobShadow = MXTBlobShadow()
                //change the scale of blob plane here to scale the shadow under the node
                blobplane.localScale = startnode.modelSpaceBoundsSize.plus(0.1f)
                blobplane.localScale.y = 1f

                //moving blob plane to model origin (x,z) at the plane height
                blobplane.localPosition = startnode.modelSpaceBoundsCenter
                blobplane.localPosition.x *= -1f
                blobplane.localPosition.y = 0f

                //SET BLOBSHADOW EXTENTS HERE
                blobplane.blobShadow?.setExtents(blobplane.localScale)

                //adding blob plane to node
                startnode.AddChildNode(blobplane)

                // Children of baseNode are what RenderNodeHierarchy draws and what the shadow pass
                // walks.
                baseNode.AddChildNode(startnode)
                startnode.blobPlane = blobplane
                // Makes the next onDrawFrame recompute shadows for every product node, then the
                // flag clears itself.
                renderShadow = true

                //WE WANT TO SET THE LOCAL POSITIONS AFTER WE HAVE FINISHED SETTING UP SEPARATE STUFF, LIKE THE BLOB SHADOW
                startnode.localPosition = ReticleHelper.jumpPoint(position)

                startnode.localRotation = rotation

                //JUMP THE NODE BEFORE WE GET THE BOUNDS TO PLACE BLOB SHADOW CORRECTLY
                    ReticleHelper.jumpNodePlane(startnode)

                // The reveal height is the bounding box's y extent when useBoundsHeight is set,
                // otherwise 0; a null boundingBox throws here and the catch below logs it.
                MXTProductRevealer.RESETREVEAL()
                MXTProductRevealer.REVEALERHEIGHT = if (useBoundsHeight) {
                    startnode.boundingBox!!.extents.y
                } else {
                    0f
                }

                if(showTooltip) TooltipManager.attachTooltips(startnode)
            }
        }
        catch(e: Exception) {
            MXTLogging.WrappedErrorLogPrintln("AddNewNodes Exception " + e.message)
        }
        finally {
            newnodequeueLock.unlock()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MXTLogging.WrappedLogPrintln("ON SURFACE DETACHED")
    }

    protected override fun finalize() {
        super.finalize()
        MXTLogging.WrappedLogPrintln("ON SURFACE FINALIZE")
    }

    /**
     * Returns true for every event, so the view consumes all touches; only in productOnlyMode are
     * they passed to the pinch detector and, for moves, to ProductDetailViewManager. A listener
     * set with setOnTouchListener sees events first and, by returning true, stops them reaching
     * this method.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (productOnlyMode) {
            scaleGestureDetector.onTouchEvent(e)
            if (e.action == MotionEvent.ACTION_MOVE) {
                ProductDetailViewManager.onActionMove(e)
            }
        }
        return true
    }

    class CustomOnScaleGestureListener: ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * A scale factor above 1 zooms in; 1 or below zooms out, so a factor of exactly 1 counts
         * as zoom out.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = detector.scaleFactor

            if(scale > 1f) {
                ProductDetailViewManager.zoomIn(scale)
            }
            else {
                ProductDetailViewManager.zoomOut(scale)
            }

            return true
        }

        /**
         * Returning true tells the detector to keep tracking the gesture so onScale is called.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }

    inner class MXTConfigChooser : EGLConfigChooser {
        /**
         * Asks for 8 bits per RGBA channel, a 16-bit depth buffer, no stencil and 2-sample
         * multisampling, and takes at most one matching config.
         */
        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig? {

            val attrib = intArrayOf(
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_SAMPLE_BUFFERS, 1,
                EGL14.EGL_SAMPLES, 2,
                EGL14.EGL_NONE
            )

            val configs = arrayOfNulls<EGLConfig>(1)
            val configCounts = IntArray(1)
            egl.eglChooseConfig(display, attrib, configs, 1, configCounts)

            // Null when no config matches the attributes.
            return if (configCounts[0] == 0) null else configs[0]
        }
    }

    var backgroundCaptor: MXT_GLSurfaceViewCaptureHelper
    /**
     * Three states read by onDrawFrame: null tears the session down, false pauses it, true renders
     * frames.
     */
    private var renderstate: Boolean? = null
    private var displayRotationHelper: ARCoreDisplayRotationHelper? = null

    /**
     * Reports each plane the session returns the first time it appears, using the planes' own
     * equality as the map key; with no session manager the list is empty and nothing happens.
     */
    private fun ProcessPlanes() {
        for (plane: Plane in MXT_ARCoreSessionManager?.GetAllPlaneTrackables() ?: listOf()) {
            if (!planeList.containsKey(plane)) {
                planeList[plane] = plane
                OnPlaneEvent(plane)
            }
        }
    }

    /**
     * The rotation helper gets the current size before resuming, then continuous rendering
     * restarts frame updates.
     */
    fun Resume() {
        displayRotationHelper?.onSurfaceChanged(width, height)
        displayRotationHelper?.onResume()

        renderMode = RENDERMODE_CONTINUOUSLY
        MXT_ARCoreSessionManager?.ResumeSession()
    }

    /**
     * The render mode is switched first so the GL thread stops drawing continuous frames before
     * the session pauses.
     */
    fun Pause() {
        renderMode = RENDERMODE_WHEN_DIRTY
        MXT_ARCoreSessionManager?.PauseSession()
        displayRotationHelper?.onPause()
    }

    /**
     * Only a successful session start sets renderstate, continuous rendering and renderVideo; on
     * failure nothing changes.
     */
    fun StartAR(activity: (Activity), renderVideo: Boolean) {
        if (MXT_ARCoreSessionManager?.StartARCoreSession(activity) == true) {
            renderstate = true
            displayRotationHelper?.onSurfaceChanged(width, height)
            renderMode = RENDERMODE_CONTINUOUSLY

            //set whether to render video or not
            this.renderVideo = renderVideo
        }
    }

    /**
     * Nothing is stopped here: the next onDrawFrame on the GL thread sees the null renderstate and
     * does the teardown. In RENDERMODE_WHEN_DIRTY that frame comes only when one is requested.
     */
    fun StopAR() {
        DebugViewManager.visibility = false
        renderstate = null
    }

    internal var renderShadow: Boolean = false
    /**
     * The field changes at once, while setZOrderOnTop is posted to the main looper so the view
     * call runs on the main thread whichever thread sets the flag.
     */
    internal var productOnlyMode = false
        set(value) {
            Handler(Looper.getMainLooper()).post {
                setZOrderOnTop(value)
            }
            field = value
        }

    /**
     * Walks the whole hierarchy four times, with the last argument 0, 1, 2 and 3 in that order;
     * the parent transform passed is origin, identity rotation and unit scale. Nothing is drawn
     * without a camera pose.
     */
    private fun RenderNodeHierarchy(view: FloatArray, projection: FloatArray) {
         if(null != camPose) {
             //get camera parameters
              val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
              val camrot = Quat(camPose!!.qw(), camPose!!.qx(), camPose!!.qy(), camPose!!.qz())

            //draw the whole hierarchy once per render pass
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), view, projection, 0f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), view, projection, 1f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), view, projection, 2f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), view, projection, 3f)
        }
    }

    /**
     * Draws one node and its subtree with the same four passes, using the view and projection
     * matrices stored by the last frame; the draw calls need the GL context, so call this on the
     * GL thread.
     */
    internal fun RenderNode(node: MXTNode) {
        if(null != camPose) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
            val camrot = Quat(camPose!!.qw(), camPose!!.qx(), camPose!!.qy(), camPose!!.qz())

            node.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 0f)
            node.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 1f)
            node.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 2f)
            node.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 3f)
        }
    }

    /**
     * Same as RenderNodeHierarchy, but reads the matrices stored by the last frame instead of
     * taking them as parameters.
     */
    internal fun RenderNodes() {
        if(null != camPose) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
            val camrot = Quat(camPose!!.qw(), camPose!!.qx(), camPose!!.qy(), camPose!!.qz())

            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 0f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 1f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 2f)
            baseNode.DrawNode(campos, camrot, Vec3(), Quat(), Vec3(1f, 1f, 1f), viewmtx, projmtx, 3f)
        }
    }

    /**
     * Casts a ray from the camera along its -Z axis, the direction an ARCore camera looks, and
     * writes the hit into newnodeposition. Camera at (0, 1.5, 0) looking straight down at a plane
     * through y 0 with normal up gives distance 1.5 and hit (0, 0, 0). Returns null, leaving the
     * output untouched, with no pose, no intrinsics or no hit.
     */
    private fun IntersectCameraCenterWithPlane(anchorpos: Vec3, anchornml: Vec3, newnodeposition: Vec3): Float? {
        if(null != camPose && null != camIntrinsics) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
            val camvec = Vec3(camPose!!.zAxis[0], camPose!!.zAxis[1], camPose!!.zAxis[2])

            val dist_ro = intersectobj.intersectRayPlane(campos, camvec * -1f, anchorpos, anchornml)// intersectRayPlane(RayOrigin, RayDirection, PlaneOrigin, PlaneNormal)
            if (null != dist_ro) {
                val newnode = campos + camvec * -1f * dist_ro

                newnodeposition.x = newnode.x.toFloat()
                newnodeposition.y = newnode.y.toFloat()
                newnodeposition.z = newnode.z.toFloat()
                return dist_ro
            }
        }

        return null
    }

    /**
     * Builds a ray through a screen point and hits it against a horizontal plane through the
     * plane's centre pose. Only the centre height counts, not the plane's extent, so hits beyond
     * the plane's edges still count.
     */
    internal fun DidIntersectAnchor(screeninputx: Float, screeninputy: Float, plane: Plane, hitPoint: Vec3): Float? {

        if(null != camPose && null != camIntrinsics) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())

            val focallength = camIntrinsics!!.focalLength[0]
            val imagedimension = camIntrinsics!!.imageDimensions
            // atan of half the image size over the focal length is the half field of view;
            // converting to degrees and back under tan gives a near-plane half size of nearplane
            // times dimension over twice the focal length. 640 px with focal 500 gives 0.1 * 640 /
            // 1000 = 0.064.
            val fovx: Double = Math.toDegrees(atan((imagedimension[0] / (focallength * 2.0))))
            val fovy: Double = Math.toDegrees(atan((imagedimension[1] / (camIntrinsics!!.focalLength[1] * 2.0))))
            val nearplane = 0.1f
            // The image axes follow the landscape sensor, so when the window is portrait (width
            // below height) the horizontal image axis gives the screen height and the vertical one
            // the width.
            val frustumheight: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovx else fovy))).toFloat()
            val frustumwidth: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovy else fovx))).toFloat()

            //SCREEN TO WORLD SPACE
            val x = screeninputx / WindowWidth * 2f - 1f
            // Maps pixels to -1..1; x 0, 540 and 1080 on a 1080-wide window give -1, 0 and 1. y is
            // negated below because screen y grows downward while the camera's y axis points up.
            val y = screeninputy / WindowHeight * 2f - 1f
            val r = Vec3(camPose!!.xAxis[0], camPose!!.xAxis[1], camPose!!.xAxis[2]) * frustumwidth * x
            val u = Vec3(camPose!!.yAxis[0], camPose!!.yAxis[1], camPose!!.yAxis[2]) * frustumheight * -y
            val f = Vec3(camPose!!.zAxis[0], camPose!!.zAxis[1], camPose!!.zAxis[2]).normalize() * -1f * nearplane

            // The point on the near plane under the touch; the ray runs from the camera through
            // it, so the returned distance is measured from this point, not from the camera.
            val campos1 = Vec3(campos.x, campos.y, campos.z) + r + u + f
            val resultnode = intersectobj.intersectRayPlane(campos1, (campos1 - campos).normalize(), Vec3(plane.centerPose.tx(), plane.centerPose.ty(), plane.centerPose.tz()), Vec3(0, 1, 0))

            if (null != resultnode) {
                val newnode = campos1 + (campos1 - campos).normalize() * resultnode

                hitPoint.x = newnode.x.toFloat()
                hitPoint.y = newnode.y.toFloat()
                hitPoint.z = newnode.z.toFloat()
                return resultnode
            }
        }
        return null
    }

    /**
     * Same screen ray as DidIntersectAnchor, but against a caller-supplied plane centre and
     * normal.
     */
    internal fun DidIntersectGeneralPlane(screeninputx: Float, screeninputy: Float, planeCenter: Vec3, planeNormal: Vec3, hitPoint: Vec3): Float? {

        if(null != camPose && null != camIntrinsics) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())

            val focallength = camIntrinsics!!.focalLength[0]
            val imagedimension = camIntrinsics!!.imageDimensions
            val fovx: Double = Math.toDegrees(atan((imagedimension[0] / (focallength * 2.0))))
            val fovy: Double = Math.toDegrees(atan((imagedimension[1] / (camIntrinsics!!.focalLength[1] * 2.0))))
            val nearplane = 0.1f
            val frustumheight: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovx else fovy))).toFloat()
            val frustumwidth: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovy else fovx))).toFloat()

            //SCREEN TO WORLD SPACE
            val x = screeninputx / WindowWidth * 2f - 1f
            val y = screeninputy / WindowHeight * 2f - 1f
            val r = Vec3(camPose!!.xAxis[0], camPose!!.xAxis[1], camPose!!.xAxis[2]) * frustumwidth * x
            val u = Vec3(camPose!!.yAxis[0], camPose!!.yAxis[1], camPose!!.yAxis[2]) * frustumheight * -y
            val f = Vec3(camPose!!.zAxis[0], camPose!!.zAxis[1], camPose!!.zAxis[2]).normalize() * -1f * nearplane

            val campos1 = Vec3(campos.x, campos.y, campos.z) + r + u + f
            val resultnode = intersectobj.intersectRayPlane(campos1, (campos1 - campos).normalize(), planeCenter, planeNormal)

            if (null != resultnode) {
                val newnode = campos1 + (campos1 - campos).normalize() * resultnode

                hitPoint.x = newnode.x.toFloat()
                hitPoint.y = newnode.y.toFloat()
                hitPoint.z = newnode.z.toFloat()
                return resultnode
            }
        }
        return null
    }


    /**
     * Same screen ray, hit against the given node's geometry through RayIntersect. It is gated on
     * baseNode having children rather than on a camera pose.
     */
    internal fun DidIntersectProduct(screeninputx: Float, screeninputy: Float, hitPoint: Vec3, hitPointOnActivePlane: Vec3, node: MXTNode): Float? {
        if(baseNode.children.size > 0) {
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())

            val focallength = camIntrinsics!!.focalLength[0]
            val imagedimension = camIntrinsics!!.imageDimensions
            val fovx: Double = Math.toDegrees(atan((imagedimension[0] / (focallength * 2.0))))
            val fovy: Double = Math.toDegrees(atan((imagedimension[1] / (camIntrinsics!!.focalLength[1] * 2.0))))
            val nearplane = 0.1f
            val frustumheight: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovx else fovy))).toFloat()
            val frustumwidth: Float = (nearplane * tan(glm.radians(if (WindowWidth < WindowHeight) fovy else fovx))).toFloat()

            //SCREEN TO WORLD SPACE
            val x = screeninputx / WindowWidth * 2f - 1f
            val y = screeninputy / WindowHeight * 2f - 1f
            val r = Vec3(camPose!!.xAxis[0], camPose!!.xAxis[1], camPose!!.xAxis[2]) * frustumwidth * x
            val u = Vec3(camPose!!.yAxis[0], camPose!!.yAxis[1], camPose!!.yAxis[2]) * frustumheight * -y
            val f = Vec3(camPose!!.zAxis[0], camPose!!.zAxis[1], camPose!!.zAxis[2]).normalize() * -1f * nearplane

            val campos1 = Vec3(campos.x, campos.y, campos.z) + r + u + f
            val resultnode = node.RayIntersect(campos1, (campos1 - campos).normalize())

            if (null != resultnode) {
                val newnode = campos1 + (campos1 - campos).normalize() * resultnode

                hitPoint.x = newnode.x.toFloat()
                hitPoint.y = newnode.y.toFloat()
                hitPoint.z = newnode.z.toFloat()

                // Keeps the hit's x and z but takes y from the anchor plane's centre, or else from
                // newnodepose; with neither set, y is left as the caller passed it.
                hitPointOnActivePlane.x = hitPoint.x.toFloat()
                if (newnodeanchor != null)
                    hitPointOnActivePlane.y = newnodeanchor?.centerPose!!.ty()
                else if (newnodepose != null)
                    hitPointOnActivePlane.y = newnodepose?.ty()!!
                hitPointOnActivePlane.z = hitPoint.z.toFloat()

                return resultnode
            }
        }

        return null
    }

    /**
     * Tries the anchor plane first, then the fallback pose, and returns false when neither applies
     * or the queue is empty. Each successful path sets REVEALPLANEY before AddNewNodes drains the
     * queue.
     */
    internal fun PlaceQueuedNodeOnPlane(): Boolean {

        //POSITION THE NODE AT THE INTERSECTION POINT OF THE BEST PLANE AND THE CAMERAS CENTER RAY
        //FALLBACK TO JUST PUTTING THE NODE IN FRONT OF THE CAMERA AT A FIXED DISTANCE WITH NO ROTATION

        if (null != camPose && null != camIntrinsics) {
            if (newnodequeue.size > 0 && null != newnodeanchor) {
                MXTParticleSystem.setParticleState(MXTParticle.ParticleState.ANIMATE)

                val anchorpos = Vec3(newnodeanchor!!.centerPose.tx(), newnodeanchor!!.centerPose.ty(), newnodeanchor!!.centerPose.tz())
                val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
                val camvec = Vec3(camPose!!.zAxis[0], camPose!!.zAxis[1], camPose!!.zAxis[2])
                val newnodeposition = Vec3()
                // Intersects the camera's centre ray with a horizontal plane at the anchor's
                // height; the following lines rebuild the same point from the returned distance.
                val intersectresult = IntersectCameraCenterWithPlane(anchorpos, Vec3(0, 1, 0), newnodeposition)
                if (null != intersectresult) {
                    val newnodepositiontemp = campos + camvec * -1f * intersectresult
                    newnodeposition.x = newnodepositiontemp.x.toFloat()
                    newnodeposition.y = newnodepositiontemp.y.toFloat()
                    newnodeposition.z = newnodepositiontemp.z.toFloat()

                    // Horizontal distance from the camera, dropped to anchor height, to the hit.
                    // Camera at (0, 1.5, 0) looking 45 degrees down toward -Z hits (0, 0, -1.5):
                    // distance 1.5, within the 5 metre limit.
                    val dist = glm.distance(Vec3(campos.x, anchorpos.y, campos.z), newnodeposition)
                    if (dist <= 5.0) {
                        // lookAt from the node toward the camera at the node's height, inverted to
                        // a world transform and turned into a quaternion, so the node turns to
                        // face the camera horizontally.
                        val lookmatrix = glm.lookAt(newnodeposition, Vec3(campos.x, newnodeposition.y, campos.z), Vec3(0, 1, 0))
                        val rotation = glm.quat_cast(glm.inverse(lookmatrix))

                        MXTProductRevealer.REVEALPLANEY = newnodeposition.y
                        AddNewNodes(newnodeposition, rotation)

                        return true
                    }
                    else{
                        //ALTERNATIVE: PLACE NODE IN FRONT OF CAMERA A SET DISTANCE AWAY
                        val direction = Vec3(-camvec.x, 0f, -camvec.z).normalize()

                        val newnodeposition2 = Vec3(campos.x, anchorpos.y, campos.z) + (direction * 1.75f)

                        MXTProductRevealer.REVEALPLANEY = newnodeposition2.y
                        AddNewNodes(newnodeposition2, Quat())
                            return true

                    }
                }
                else{
                    //ALTERNATIVE: PLACE NODE IN FRONT OF CAMERA A SET DISTANCE AWAY
                    val direction = Vec3(-camvec.x, 0f, -camvec.z).normalize()

                    val newnodeposition2 = Vec3(campos.x, anchorpos.y, campos.z) + (direction * 1.75f)

                    MXTProductRevealer.REVEALPLANEY = newnodeposition2.y
                    AddNewNodes(newnodeposition2, Quat())
                    return true

                }
            }
        }

        // Reached when there is no anchor or no queued node; places the queue at newnodepose with
        // identity rotation.
        if (null != camPose && null != camIntrinsics) {
            if(newnodequeue.size > 0 && null != newnodepose) {
                val newnodeposition = Vec3(newnodepose!!.tx(), newnodepose!!.ty(), newnodepose!!.tz())

                MXTProductRevealer.REVEALPLANEY = newnodeposition.y
                AddNewNodes(newnodeposition, Quat())
                return true
            }
        }

        return false
    }

    /**
     * Per frame: apply pending background, animate nodes, recompute shadows if flagged, clear,
     * then act on renderstate. Only a valid session with a ready frame reaches drawing.
     */
    override fun onDrawFrame(gl: GL10) {
        if (ProductDetailViewManager.isBackgroundSet) {
            ProductDetailViewManager.postBackgroundSet()
        }

        NodeAnimationManager.animateNodes()

        // ProcessShadow runs with REVEALERHEIGHT forced to 0, and the saved value is restored
        // afterward. The index counts only nodes that have both a blob plane and a shadow, and the
        // child list is copied before the loop.
        if (renderShadow) {
            val holdRevealHeight = MXTProductRevealer.REVEALERHEIGHT
            MXTProductRevealer.REVEALERHEIGHT = 0f
            var i = 0

            baseNode.getAllChildProductNodes().toList().forEach { node ->
                if (node == null) return@forEach
                val plane = node.blobPlane ?: return@forEach
                val blobShadow = plane.blobShadow ?: return@forEach

                blobShadow.ProcessShadow(baseNode, node, i++)
            }

            renderShadow = false
            MXTProductRevealer.REVEALERHEIGHT = holdRevealHeight
        }

        // Clear screen to notify driver it should not load any pixels from previous frame.
        GLES30.glViewport(0, 0, WindowWidth, WindowHeight)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        // Teardown path started by StopAR; renderMode goes to when-dirty so frames stop coming
        // continuously.
        if(null == renderstate) {
            MXTLogging.WrappedLogPrintln("RENDER STATE NULL")
            renderMode = RENDERMODE_WHEN_DIRTY
            MXT_ARCoreSessionManager?.StopSession()
            baseNode.Cleanup()
            MXT3DCloudFragment.mTempTrackingMode = null
            OnStopEvent()
        }
        else {
            if(false == renderstate)
            {
                renderMode = RENDERMODE_WHEN_DIRTY
                MXT_ARCoreSessionManager?.PauseSession()
            }
            else if(MXT_ARCoreSessionManager?.isARSessionValid() == true) {
                // The rotation helper updates the session's display geometry before the frame
                // update.
                displayRotationHelper?.updateSessionIfNeeded(MXT_ARCoreSessionManager?.getGetSessionReference()!!)
                try {
                    // ARCore needs the camera texture name set before update, so it is set again
                    // on every frame.
                    MXT_ARCoreSessionManager?.SetCameraTextureName(backgroundRenderer.getTextureId)

                    // Obtain the current frame from the AR session.
                    val frame = MXT_ARCoreSessionManager?.getUpdateSession()

                    // If frame is ready, render camera preview image to the GL surface.
                    if (frame != null) {
                        DebugViewManager.FPSCounter.logFrame()
                        DebugViewManager.NodePositionTracker.logNodePosition()

                        val mycamera = frame.camera

                        // With video, the view matrix and pose come from ARCore; without it the
                        // external pose is inverted to give the view matrix, since a view matrix
                        // is the inverse of the camera's world transform.
                        if (renderVideo) {
                            // Draw background.
                            if (!productOnlyMode) backgroundRenderer.draw(frame)

                            mycamera.getViewMatrix(viewmtx, 0)
                            camPose = mycamera.displayOrientedPose
                        } else {
                            // camera pose comes from the externally set position and rotation
                            camPose = Pose(externallySetCamPosition, externallySetCamRotation)
                            camPose!!.inverse().toMatrix(viewmtx, 0)
                        }

                        // only notify when the tracking state changes
                        if (MXT3DCloudFragment.mTempTrackingMode != mycamera.trackingState) {
                            OnARTrackingStateChangeEvent(mycamera.trackingState)
                            DebugViewManager.TrackingStateLogger.logTrackingState(mycamera.trackingState)
                        }

                        MXT3DCloudFragment.mTempTrackingMode = mycamera.trackingState

                        // If not tracking, don't draw 3D objects.
                        if (mycamera.trackingState == TrackingState.TRACKING || !renderVideo) {
                            // Near plane 0.1 and far plane 100, in the session's world units.
                            mycamera.getProjectionMatrix(projmtx, 0, 0.1f, 100.0f)

                            camIntrinsics = mycamera.textureIntrinsics

                            if (baseNode.children.isEmpty()) {
                                GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
                            }

                            RenderDebugViews(frame, mycamera, viewmtx, projmtx)

                            OnPreRenderEvent(gl, WindowWidth, WindowHeight, viewmtx, projmtx)

                            // During a capture the node hierarchy is replaced by the capture step
                            // for that frame; the reticle and bounding boxes still draw.
                            if (backgroundCaptor.isTakingScreenCapture()) {
                                backgroundCaptor.captureBackground()
                            }
                            else {
                                if (!DebugViewManager.hideProduct) {
                                    RenderNodeHierarchy(viewmtx, projmtx)
                                }
                            }

                            if(!DebugViewManager.hideReticle) {
                                RenderReticle(viewmtx, projmtx)
                            }

                            RenderBoundingBoxes(viewmtx, projmtx)

                            Matrix.multiplyMM(vPMatrix, 0, projmtx, 0, viewmtx, 0)

                            OnPostRenderEvent(gl, WindowWidth, WindowHeight, viewmtx, projmtx)

                            if (renderVideo) ProcessPlanes()
                            TooltipManager.updateTooltips(projmtx)
                        }
                    }
                }
                catch (t: Throwable) {
                    // Avoid crashing the application due to unhandled exceptions.
                    Log.e("ContentValues", "Throwable on the OpenGL thread", t)
                }
            }
        }
    }

    /**
     * Chooses a target plane in the same order as placement: anchor, then fallback pose, then an
     * assumed floor 1 metre below the camera. The reticle is drawn only when the centre ray hits
     * and a camera pose exists.
     */
    private fun RenderReticle(view: FloatArray, projection: FloatArray) {
        val position = Vec3()

        val intersectresult: Float? = if (null != newnodeanchor) {
            val nodecenter = Vec3(
                newnodeanchor!!.centerPose.tx(),
                newnodeanchor!!.centerPose.ty(),
                newnodeanchor!!.centerPose.tz()
            )

            val nudgeup = Vec3(0, 1, 0)

            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        } else if (null != newnodepose) {
            val nodecenter = Vec3(
                newnodepose!!.tx(),
                newnodepose!!.ty(),
                newnodepose!!.tz()
            )

            val nudgeup = Vec3(0, 1, 0)

            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        } else if (null == camPose) {
            // Without a camera pose there is no ray to cast.
            null
        } else {
            // assume a floor one meter below the camera
            val nodecenter =
                Vec3(0f, camPose!!.ty() - 1.0f, 0f)
            val nudgeup = Vec3(0, 1, 0)

            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        }

        // jumpPoint runs even without a hit, on the unchanged zero position, but that result is
        // only used inside the hit branch below.
        val newposition = ReticleHelper.jumpPoint(position)
        if (null != intersectresult && null != camPose) {
            val holder_cam = Vec3(
                camPose!!.tx(),
                newposition.y,
                camPose!!.tz()
            )

            // Same facing rule as node placement: the reticle turns toward the camera at the
            // reticle's height.
            val rotation =
                glm.quat_cast(glm.inverse(glm.lookAt(newposition, holder_cam, Vec3(0, 1, 0))))

            if (1 == useReticle) {
                mxtdefaultreticle.Draw(
                    newposition,
                    rotation,
                    view,
                    projection
                )
            } else if (2 == useReticle) {
                mxtcustomreticle.Draw(
                    newposition,
                    rotation,
                    view,
                    projection
                )
            }
            else if (3 == useReticle) {
                // IF CUBE SHOWING STATE IS NOT REVEALED, THEN RENDER
                if (null != cubeReticle && cubeReticle?.productLoaded!! &&
                    cubeReticle?.cubeReticleState != MXTCubeReticle.ReticleState.ProductRevealed) cubeReticle?.draw(
                    newposition,
                    rotation,
                    view,
                    projection
                )
            }
        }
    }

    /**
     * Draws with origin, identity rotation and unit scale as the parent transform, only while the
     * debug flag is on.
     */
    private fun RenderBoundingBoxes(view: FloatArray, projection: FloatArray) {
        if(DebugViewManager.showBoundingBox) {
            baseNode.getAllChildProductNodes().forEach{ child ->
                child.DrawBoundingBox(Vec3(), Quat(), Vec3(1.0f, 1.0f, 1.0f), view, projection)
            }
        }
    }

    @Throws(IOException::class)
    private fun RenderDebugViews(frame: Frame, mycamera: Camera, view: FloatArray, proj: FloatArray) {
        if(DebugViewManager.showPointCloud) {
            // The acquired point cloud must be released, which use does when the block ends, even
            // on an exception.
            val pointcloud = frame.acquirePointCloud()
            pointcloud.use {
                pointCloudRenderer.update(it)
                pointCloudRenderer.draw(view, proj)
            }
        }

        if(DebugViewManager.showGroundPlanes) {
            planeRenderer.drawPlanes(MXT_ARCoreSessionManager?.GetAllPlaneTrackables(), mycamera.displayOrientedPose, proj)
        }
    }

    //reads the current GL framebuffer into a bitmap, flipping it vertically and swapping red and blue
    fun captureBackground(): Bitmap? {
        // Works only on a thread with a current GL context, in practice the GL thread; otherwise
        // it returns null.
        val gl = (EGLContext.getEGL() as? EGL10)?.eglGetCurrentContext()?.gl as? GL10 ?: return null
        // Two int buffers of width times height, each a full frame: 1080 by 1920 gives 2,073,600
        // ints, about 8.3 MB per array.
        val glPixels = IntArray(width * height)
        val argbPixels = IntArray(width * height)
        val glPixelBuffer = IntBuffer.wrap(glPixels)
        glPixelBuffer.position(0)
        try {
            // Reads the full surface starting at the bottom-left, which is GL's origin.
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, glPixelBuffer)
            for (row in 0 until height) {
                var sourceIndex = row * width
                // GL rows start at the bottom edge and bitmap rows start at the top, so each row is
                // written to row height-1-row. With height 1920, row 0 lands in row 1919.
                val targetRowStart = (height - row - 1) * width
                var column = 0
                while (column < width) {
                    val rgba = glPixels[sourceIndex]
                    argbPixels[targetRowStart + column] = (-16711936 and rgba) or (16711680 and (rgba shl 16)) or ((rgba shr 16) and 255)
                    column++
                    sourceIndex++
                }
            }
        } catch (e: GLException) {
            Log.e("MXT_GLSurfaceView", "createBitmapFromGLSurface: " + e.message, e)
            return null
        }
        // Returns null if the read throws GLException.
        return Bitmap.createBitmap(argbPixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Projects the offset from origin onto the rotated x, y and z axes, giving the point's
     * coordinates in that rotated frame. With identity rotation and origin (1, 0, 0), the point
     * (2, 3, 4) becomes (1, 3, 4).
     */
    private fun inverseTransformPoint(origin: Vec3, rotation: Quat, point: Vec3): Vec3 {
        val relativePoint = point - origin
        val result = Vec3()
        result.x = relativePoint.dot((rotation * Vec3(1, 0, 0)).normalize())
        result.y = relativePoint.dot((rotation * Vec3(0, 1, 0)).normalize())
        result.z = relativePoint.dot((rotation * Vec3(0, 0, 1)).normalize())

        return result
    }

    /**
     * Uses the same target-plane choice as RenderReticle and returns true when jumpPoint would
     * change the height of the centre-ray hit. With no hit, the zero position is what gets
     * compared.
     */
    private fun reticleWillJump(): Boolean {
        val position = Vec3()
        if (null != newnodeanchor) {
            val nodecenter = Vec3(
                newnodeanchor!!.centerPose.tx(),
                newnodeanchor!!.centerPose.ty(),
                newnodeanchor!!.centerPose.tz()
            )

            val nudgeup = Vec3(0, 1, 0)

            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        } else if (null != newnodepose) {
            val nodecenter = Vec3(
                newnodepose!!.tx(),
                newnodepose!!.ty(),
                newnodepose!!.tz()
            )

            val nudgeup = Vec3(0, 1, 0)

            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        } else if (null != camPose) {
            val nodecenter =
                Vec3(0f, camPose!!.ty() - 1.0f, 0f)
            val nudgeup = Vec3(0, 1, 0)
            IntersectCameraCenterWithPlane(
                nodecenter,
                nudgeup,
                position
            )
        }

        return !(position.y.toFloat() == ReticleHelper.jumpPoint(position).y.toFloat())
    }

    internal fun projectWorldToScreen(original: Vec3): Vec3? {
        if(null != camPose) {
            val viewport = Vec4i(0f, 0f, WindowWidth, WindowHeight)
            val campos = Vec3(camPose!!.tx(), camPose!!.ty(), camPose!!.tz())
            val camrot = Quat(camPose!!.qw(), camPose!!.qx(), camPose!!.qy(), camPose!!.qz())

            // Expresses the point in the camera's display-oriented frame. Projecting the origin
            // through a translation by that point equals projecting the point with an identity
            // view.
            val relativePoint = inverseTransformPoint(campos, camrot, original)
            val view = Mat4(1.0f).translate(relativePoint)

            // glm.project returns window coordinates in the viewport, with y measured from the
            // bottom edge and z as depth.
            return glm.project(Vec3(), view, Mat4(projmtx), viewport)
        }

        return null
    }

    /**
     * Runs on the GL thread whenever a new EGL context is made; everything tied to GL is rebuilt
     * here, and planes are re-reported because planeList is cleared.
     */
    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        MXTLogging.WrappedLogPrintln("ON SURFACE CREATED")
        MXTBlobShadow.ReadShaderFiles(context)

        planeList.clear()

        // Alpha 0 keeps undrawn pixels transparent on the translucent surface.
        GLES30.glClearColor(
            0.0f, 0.0f, 0.0f, 0.0f,
        )
        GLES30.glClearDepthf(1.0f)

        GLES30.glEnable(GLES30.GL_DEPTH_TEST)

        // LEQUAL lets a fragment at the same depth as one already drawn still pass.
        GLES30.glDepthFunc(GLES30.GL_LEQUAL)

        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        // Prepare the rendering objects.
        // This involves reading shaders and 3D model files, so may throw an IOException.
        try {
            // An IOException from any of these skips the rest of the block, including particles
            // and the error shader, but the cube map steps below still run.
            backgroundRenderer.createOnGlThread(context)
            planeRenderer.createOnGlThread(context, "models/trigrid.png")
            pointCloudRenderer.createOnGlThread(context)

            MXTParticleSystem.setParticles(context, 15)

            MXTShader.CreateDefaultErrorShader().let {
                // A return value of 0 means the error shader could not be built, and this is only
                // logged.
                if (it == 0) MXTLogging.WrappedLogPrintln("FAILED TO CREATE DEFAULT ERROR SHADER")
            }

        } catch (e: IOException) {
            Log.e("ContentValues", "Failed to read an asset file", e)
        }

        cubeMapRenderer.LoadShaders(context)
        MXTCubeMapLoader.cubeMapTextureHandle = cubeMapRenderer.LoadCubemapTexture(context)
        // The stored handle ends up as Draw's return value, replacing the one LoadCubemapTexture
        // returned.
        MXTCubeMapLoader.cubeMapTextureHandle = cubeMapRenderer.Draw()
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        MXTLogging.WrappedLogPrintln("ON SURFACE CHANGED")

        // Passes the new size to the rotation helper, which later applies it to the session in
        // updateSessionIfNeeded.
        displayRotationHelper?.onSurfaceChanged(width, height)

        WindowWidth = width
        WindowHeight = height
        WindowAspect = WindowWidth.toFloat() / WindowHeight.toFloat()
    }
}
