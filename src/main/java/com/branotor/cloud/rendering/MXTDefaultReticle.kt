/*
 * Draws an animated reticle as flat squares in the local XZ plane, with the fragment shaders
 * cutting circles, rings and arcs out of each square by the pixel's distance and angle from its
 * center. Draw builds the vertex buffers and GL programs through Setup when needed, advances the
 * animation with Animate, then draws a center disc followed by two ring arcs that spin in opposite
 * directions about the local Y axis. SetState0, SetState1 and SetState2 set the requested state in
 * nextState. Animate commits states 0 and 1 to curState, but for state 2 it plays a four-step
 * morph that starts from values captured when the state was requested. Every method that issues GL
 * calls needs a current GL context on the calling thread.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import android.opengl.Matrix
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import glm_.vec4.Vec4
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * Keeps the animation values as mutable fields that Animate writes and the Render methods read
 * within the same Draw call.
 */
class MXTDefaultReticle
{
    companion object {
        /**
         * Two triangles, (0,1,2) and (0,2,3), cover the four corners of the quad. They are drawn
         * as GL_UNSIGNED_INT indices, which OpenGL ES 3.0 accepts.
         */
        var ReticleSquareMeshTriangles = intArrayOf(0, 1, 2, 0, 2, 3)
        /**
         * Corners as x, y, z triples with y always 0, so the quad lies flat in the XZ plane from
         * -1 to 1. Setup scales copies of these values and never changes the array itself.
         */
        val ReticleSquareMeshvertices = floatArrayOf(-1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, -1.0f, -1.0f, 0.0f, -1.0f)
        /**
         * One u, v pair per corner. u grows with x and v grows as z falls, so the center of the
         * quad maps to (0.5, 0.5).
         */
        val ReticleSquareMeshUVs = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f)
    }

    // When true, the next Draw rebuilds the vertex buffers from showScale; Setup clears it.
    var didChangeSetup = false
    // Quad corners scaled by showScale, used by all three layers except the center disc during
    // state 2. Stays null until Setup runs.
    private var vertexBuffer: FloatBuffer? = null
    private val uvBuffer: FloatBuffer
    private val indexBuffer: IntBuffer
    private var sProgramOuter: Int = 0
    private var sProgramInner: Int = 0
    private var sPositionHandle: Int = 0
    private val vertexShaderCodeOuter: String
    private val fragmentShaderCodeOuter: String
    private val vertexShaderCodeInner: String
    private val fragmentShaderCodeInner: String
    // Half-width of the quad in model units, passed to Setup. Changing it has no effect until
    // didChangeSetup is set or the buffers are missing.
    internal var showScale = 1.0f
    // State 0 draws nothing, 1 runs the looping rotation and 2 runs the one-shot morph. curState
    // is what Animate has committed and nextState is what the SetState methods asked for.
    private var curState: Int = 0
    private var nextState: Int = 0
    private var centerVertexBuffer: FloatBuffer? = null
    // Factor applied to showScale for the center disc quad in state 2, so a UV radius of 0.5 there
    // reaches 1.25 times as far as the rings.
    private var centerScaleProportion = 1.25f
    private var curStateAlpha = 1.0f
    private var nextStateAlpha = 1.0f
    // Seconds per full turn of the spinning arcs; at 2 s, a 16 ms frame adds 2.88 degrees.
    private var rotateTime = 2.0f
    private var fadeTime = 0.5f
    // Arc end angles in radians, compared against atan(v, u) in the outer shader. The arcs swing
    // back and forth between these two values.
    private var minAngle = -3.0f
    private var maxAngle = -0.8f
    // Wall-clock milliseconds of the last animation step. A SetState call that changes the state
    // resets it, so the first step after the change does not use a stale gap.
    private var prevTime: Long = 0
    // Spin in degrees, wrapped by Animate and applied with opposite signs to the two arcs.
    private var rotatedAngle = 0.0f

    // rotating
    private var u_Color_1 : Vec4 = Vec4(1.0f)
    // Subtracted from the UVs in the vertex shader so the quad center sits at (0, 0) and the side
    // midpoints at a distance of 0.5.
    private var u_UVOffset_1 = 0.5f
    // Outer edge of the ring in UV units; 0.5 touches the midpoints of the quad's sides.
    private var u_MaxRadius_1 = 0.46f
    // Inner edge of the ring. Pixels between u_InnerCircle_1 and this radius are discarded.
    private var u_InnerRadius_1 = 0.47f
    // Pixels whose angle exceeds this value are discarded, so the arc runs from -pi up to it. At
    // -3.0 about 0.14 rad remain, and at -0.8 about 2.34 rad.
    private var u_MaxAngle_1 = -3.0f
    // True while u_MaxAngle_1 eases toward minAngle, false while it eases toward maxAngle.
    private var shrink_1 = false
    private var lerpTarget_1 = 0.0f
    // reverse rotating
    private var u_Color_2 : Vec4 = Vec4(1.0f)
    private var u_UVOffset_2 = 0.5f
    private var u_MaxRadius_2 = 0.46f
    private var u_InnerRadius_2 = 0.47f
    private var u_MaxAngle_2 = -0.8f
    // Starts in the opposite direction from shrink_1 and at the other end of the swing, so the two
    // arcs grow and shrink out of step.
    private var shrink_2 = true
    private var lerpTarget_2 = 0.0f
    // center
    private var u_Color_3 : Vec4 = Vec4(0.5f)
    private var u_UVOffset_3 = 0.5f
    // Radius of the center disc. In state 1 it pulses by growing toward 0.5 and then restarting
    // from 0.
    private var u_MaxRadius_3 = 0.5f

    // state 2 animation
    private var u_InnerCircle_1 = 0.0f
    private var u_InnerCircle_2 = 0.0f
    // Which of the four state-2 morph steps is running. From 4 on no step matches, so every value
    // stays at its end point.
    private var animateState2Phase = 0
    // Progress of the current step from 0 to 1; each step lasts 1/1.2 s, about 0.83 s.
    private var animateState2Time = 0.0f
    // Start values captured by SetState2, so each morph step eases from wherever state 1 left the
    // reticle.
    private var phase2InnerRadius_1 = 0.0f
    private var phase2InnerRadius_2 = 0.0f
    private var phase2InnerCircle_1 = 0.0f
    private var phase2InnerCircle_2 = 0.0f
    private var phase2MaxAngle_1 = 0.0f
    private var phase2MaxAngle_2 = 0.0f
    private var phase2MaxRadius_3 = 0.0f

    // Ready once both vertex buffers exist and the outer program has a name. Draw checks this both
    // before and after calling Setup.
    val isSetup: Boolean
        get() = (vertexBuffer != null) && (centerVertexBuffer != null) && (sProgramOuter != 0) // don't care about sProgramInner

    init {
        // Direct buffers in native byte order, because glVertexAttribPointer and glDrawElements
        // read client memory directly. The UV and index data never change, so they are built once
        // here.
        val bb2 = ByteBuffer.allocateDirect(ReticleSquareMeshUVs.size * 4)
        bb2.order(ByteOrder.nativeOrder())
        uvBuffer = bb2.asFloatBuffer()
        uvBuffer.put(ReticleSquareMeshUVs)
        // Rewind so GL reads from the first element, since put leaves the position at the end.
        uvBuffer.position(0)
        val bb3 = ByteBuffer.allocateDirect(ReticleSquareMeshTriangles.size * 4)
        bb3.order(ByteOrder.nativeOrder())
        indexBuffer = bb3.asIntBuffer()
        indexBuffer.put(ReticleSquareMeshTriangles)
        indexBuffer.position(0)

        // Passes the centered UV to the fragment shader and projects the corner with the MVP
        // matrix.
        vertexShaderCodeOuter =
                "attribute vec4 a_Position;" +
                "attribute vec2 a_UV;" +
                "uniform mat4 u_MVPMatrix;" +
                "uniform float u_UVOffset;" +
                "varying vec2 v_UV;" +
                "void main() {" +
                "v_UV = a_UV - vec2(u_UVOffset, u_UVOffset);" +
                "gl_Position = u_MVPMatrix * a_Position;}"

        // Keeps pixels that lie inside u_MaxRadius, outside u_InnerRadius unless they are within
        // u_InnerCircle, and at angles up to u_MaxAngle. atan returns -pi to pi, with u as x and v
        // as y.
        fragmentShaderCodeOuter =
                "precision mediump float;" +
                "varying vec2 v_UV;" +
                "uniform vec4 u_Color;" +
                "uniform float u_MaxRadius;" +
                "uniform float u_InnerRadius;" +
                "uniform float u_MaxAngle;" +
                "uniform float u_InnerCircle;" +
                "uniform float u_Alpha;" +
                "void main() {" +
                "float dist = length(v_UV);" +
                "if(dist > u_MaxRadius || (dist < u_InnerRadius && dist >= u_InnerCircle) || atan(v_UV.y, v_UV.x) > u_MaxAngle) discard;" +
                "gl_FragColor = vec4(u_Color.r, u_Color.g, u_Color.b, u_Color.a * u_Alpha);}"

        // Same source as the outer vertex shader.
        vertexShaderCodeInner =
                "attribute vec4 a_Position;" +
                "attribute vec2 a_UV;" +
                "uniform mat4 u_MVPMatrix;" +
                "uniform float u_UVOffset;" +
                "varying vec2 v_UV;" +
                "void main() {" +
                "v_UV = a_UV - vec2(u_UVOffset, u_UVOffset);" +
                "gl_Position = u_MVPMatrix * a_Position;}"

        // Fills a plain disc of radius u_MaxRadius with the given color, its alpha scaled by
        // u_Alpha.
        fragmentShaderCodeInner =
                "precision highp float;" +
                "varying vec2 v_UV;" +
                "uniform vec4 u_Color;" +
                "uniform float u_MaxRadius;" +
                "uniform float u_Alpha;" +
                "void main() {" +
                "float dist = length(v_UV);" +
                "if(dist > u_MaxRadius) discard;" +
                "gl_FragColor = vec4(u_Color.r, u_Color.g, u_Color.b, u_Color.a * u_Alpha);}"
    }

    // Builds each program only while its name is 0, so a call after both exist does nothing.
    private fun LoadShaders() {
        if (sProgramOuter == 0) {
            val vertexShaderOuter = loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderCodeOuter)
            val fragShaderOuter = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderCodeOuter)
            sProgramOuter = GLES30.glCreateProgram()                 // create empty OpenGL ES Program
            GLES30.glAttachShader(sProgramOuter, vertexShaderOuter)    // add the vertex shader to program
            GLES30.glAttachShader(sProgramOuter, fragShaderOuter)  // add the fragment shader to program
            GLES30.glLinkProgram(sProgramOuter)                  // creates OpenGL ES program executable
        }
        if (sProgramInner == 0) {
            val vertexShaderInner = loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderCodeInner)
            val fragShaderInner = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderCodeInner)
            sProgramInner = GLES30.glCreateProgram()				 // create empty OpenGL ES Program
            GLES30.glAttachShader(sProgramInner, vertexShaderInner)	// add the vertex shader to program
            GLES30.glAttachShader(sProgramInner, fragShaderInner)  // add the fragment shader to program
            GLES30.glLinkProgram(sProgramInner)
        }

    }

    // Creates, sources and compiles one shader and returns its GL name for attaching to a program.
    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES30.glCreateShader(type)
        GLES30.glShaderSource(shader, shaderCode)
        GLES30.glCompileShader(shader)
        return shader
    }

    // Advances the animation by the wall-clock time since prevTime; Draw calls it once per frame.
    internal fun Animate() {
        val time = System.currentTimeMillis()
        // Milliseconds as a Long; each use divides by 1000 to get seconds.
        val deltaTime = time - prevTime

        // Changes into state 0, or from state 0 into state 1, switch at once, with full alpha and
        // no fade. Changes into state 2 leave curState alone here, so the state 2 sequence plays
        // while curState still differs from nextState.
        if (curState != nextState && ((curState == 0 && nextState != 2) || nextState == 0)) {
            curState = nextState
            curStateAlpha = 1.0f
            nextStateAlpha = 1.0f
        }

        // While the state-2 morph runs, the else branch is skipped, so the rotation and the pulse
        // are frozen.
        if (curState != nextState && nextState == 2) {
            AnimateState2Helper(deltaTime / 1000.0f)
            prevTime = time
        } else if (curState == 1 || nextState == 1) {

            // Spin in degrees, at 360 per rotateTime seconds.
            rotatedAngle += (deltaTime / 1000.0f / rotateTime) * 360.0f
            if (rotatedAngle >= 360.0f)
            {
                rotatedAngle -= 360.0f
            }

            // Each frame moves the value lerpSpeed times dt of the way toward its target, so a 16
            // ms frame closes 1.92% of the gap. The approach is exponential and never quite
            // arrives, which is why the direction checks allow 0.01 of slack.
            val lerpSpeed = 1.2f
            // This frame's target follows the direction chosen on the previous frame.
            lerpTarget_1 = if (shrink_1) minAngle else maxAngle

            // first rotating; the direction switch checks the angle before this step
            val prevMaxAngle_1 = u_MaxAngle_1
            // Example: from -3.0 toward -0.8 with a 16 ms frame, 0.0192 * -0.8 + -3.0 * 0.9808
            // gives -2.958.
            u_MaxAngle_1 = lerpSpeed * deltaTime / 1000 * lerpTarget_1 + prevMaxAngle_1 * (1.0f - lerpSpeed * deltaTime / 1000)
            // Flips direction once within 0.01 of either bound. Starting from -3.0, that takes
            // about ln(220)/1.2, near 4.5 s.
            if (prevMaxAngle_1 >= maxAngle - 0.01f){
                shrink_1 = true
            }else if(prevMaxAngle_1 <= minAngle + 0.01f){
                shrink_1 = false
            }
            // reverse rotating
            if (shrink_2) {
                lerpTarget_2 = minAngle
            } else {
                lerpTarget_2 = maxAngle
            }
            val prevMaxAngle_2 = u_MaxAngle_2
            u_MaxAngle_2 = lerpSpeed * deltaTime / 1000 * lerpTarget_2 + prevMaxAngle_2 * (1.0f - lerpSpeed * deltaTime / 1000)
            if (prevMaxAngle_2 >= maxAngle - 0.01f){
                shrink_2 = true
            }else if(prevMaxAngle_2 <= minAngle + 0.01f){
                shrink_2 = false
            }

            // center: grow towards 0.5, then restart from 0
            if (u_MaxRadius_3 < 0.49f) {
                u_MaxRadius_3 = lerpSpeed * deltaTime / 1000 * 0.5f + u_MaxRadius_3 * (1 - lerpSpeed * deltaTime / 1000)
            } else {
                u_MaxRadius_3 = 0.0f
            }

            // Only advanced when a step ran. In state 0 prevTime goes stale until SetState1 or
            // SetState2 resets it.
            prevTime = time
        }
    }

    // Runs the four state-2 steps in order, each a linear blend over time in seconds from a
    // captured start to a fixed end. The arcs open to 3.14, the ring inner edges move to 0.43, the
    // inner discs grow to 0.2, and then the center disc grows to 0.5.
    internal fun AnimateState2Helper(deltaTime: Float){
        // Advances 1.2 per second, so each step lasts about 0.83 s and the four together take
        // about 3.3 s.
        animateState2Time += 1.2f * deltaTime
        if(animateState2Phase == 0){
            if(animateState2Time < 1.0f){
                // Example: a start of -3.0 at time 0.5 gives -3.0 * 0.5 + 3.14 * 0.5 = 0.07.
                u_MaxAngle_1 = phase2MaxAngle_1 * (1.0f - animateState2Time) + 3.14f * animateState2Time
                u_MaxAngle_2 = phase2MaxAngle_2 * (1.0f - animateState2Time) + 3.14f * animateState2Time
            }else{
                // When a step's time runs out, the values snap to their end points and the timer
                // resets for the next step; any time beyond 1 is dropped. An arc at 3.14 discards
                // only the sliver of angles just below pi.
                u_MaxAngle_1 = 3.14f
                u_MaxAngle_2 = 3.14f
                animateState2Phase += 1
                animateState2Time = 0.0f
            }
        }else if(animateState2Phase == 1){
            if(animateState2Time < 1.0f){
                // Moving the inner edge from 0.47 to 0.43 thickens each ring toward the center.
                u_InnerRadius_1 = phase2InnerRadius_1 * (1.0f - animateState2Time) + 0.43f * animateState2Time
                u_InnerRadius_2 = phase2InnerRadius_2 * (1.0f - animateState2Time) + 0.43f * animateState2Time
            }else{
                u_InnerRadius_1 = 0.43f
                u_InnerRadius_2 = 0.43f
                animateState2Phase += 1
                animateState2Time = 0.0f
            }
        }else if(animateState2Phase == 2){
            if(animateState2Time < 1.0f){
                // Grows a solid disc inside each ring, because the shader keeps pixels closer than
                // u_InnerCircle.
                u_InnerCircle_1 = phase2InnerCircle_1 * (1.0f - animateState2Time) + 0.2f * animateState2Time
                u_InnerCircle_2 = phase2InnerCircle_2 * (1.0f - animateState2Time) + 0.2f * animateState2Time
            }else{
                u_InnerCircle_1 = 0.2f
                u_InnerCircle_2 = 0.2f
                animateState2Phase += 1
                animateState2Time = 0.0f
            }
        }else if(animateState2Phase == 3){
            if(animateState2Time < 1.0f){
                // The center disc, drawn on the 1.25x quad in state 2, grows until it fills that
                // quad's circle.
                u_MaxRadius_3 = phase2MaxRadius_3 * (1.0f - animateState2Time) + 0.5f * animateState2Time
            }else{
                u_MaxRadius_3 = 0.5f
                animateState2Phase += 1
                animateState2Time = 0.0f
            }

        }

    }

    // Draws the reticle at a world position and rotation, with view and projection given as
    // 16-float arrays in android.opengl.Matrix layout. Layers are drawn in the order center disc,
    // forward arc, reverse arc. Nothing is drawn unless the current or requested state is 1 or 2.
    internal fun Draw(position: Vec3, rotation: Quat, viewmtx: FloatArray, projmtx: FloatArray) {
        // Rebuilds on first use or after a scale change. isSetup is checked again afterwards
        // because Setup can still leave it false.
        if (!isSetup || didChangeSetup)
        {
            Setup(showScale)
        }

        if (isSetup) {
            // animate
            Animate()

            // Add program to OpenGL environment
            GLES30.glUseProgram(sProgramInner)

            // inner boxes
            if ( curState == 1 || curState==2 || nextState == 1 || nextState == 2 ) {
                val vmatrixInner = FloatArray(16)
                val mvpMatrixInner = FloatArray(16)
                val mvmatrixInner = FloatArray(16)

                val pos = position
                val rot = rotation

                // Model matrix = translate * rotate, so the quad turns about its own center and is
                // then moved to position.
                val wmat4x4 = Mat4(1.0)
                val rmat4x4 = rot.toMat4()
                val pmat4x4 = glm.translate(wmat4x4, pos)

                Matrix.multiplyMM(
                    mvmatrixInner,
                    0,
                    pmat4x4.array,
                    0,
                    rmat4x4.array,
                    0
                ) // translation and rotation matrix
                Matrix.multiplyMM(vmatrixInner, 0, viewmtx, 0, mvmatrixInner, 0) // result with view matrix
                // MVP = projection * view * model.
                Matrix.multiplyMM(mvpMatrixInner, 0, projmtx, 0, vmatrixInner, 0) // result with projection matrix

                RenderInnerSquare(mvpMatrixInner, if(curState == 1) curStateAlpha else nextStateAlpha)

            }
            // Unbinds between programs; the outer program is bound next for both arcs.
            GLES30.glUseProgram(0)

            // Add program to OpenGL environment
            GLES30.glUseProgram(sProgramOuter)

            // rotating boxes
            if (curState == 1 || curState==2 || nextState == 1 || nextState == 2) {
                val vmatrixInner = FloatArray(16)
                val mvpMatrixInner = FloatArray(16)
                val mvmatrixInner = FloatArray(16)

                val pos = position
                val rot = rotation

                val wmat4x4 = Mat4(1.0)
                val rmat4x4 = rot.toMat4()
                val pmat4x4 = glm.translate(wmat4x4, pos)

                val rotArray = rmat4x4.array
                // Appends a spin about the local Y axis, which is the quad's normal, so the arc
                // turns within its own plane. The negative angle here and the positive one below
                // make the two arcs spin in opposite directions.
                Matrix.rotateM(rotArray, 0, -rotatedAngle, 0.0f, 1.0f, 0.0f)

                Matrix.multiplyMM(
                    mvmatrixInner,
                    0,
                    pmat4x4.array,
                    0,
                    rotArray,
                    0
                ) // transation and rotation matrix
                Matrix.multiplyMM(vmatrixInner, 0, viewmtx, 0, mvmatrixInner, 0) // result with view matrix
                Matrix.multiplyMM(mvpMatrixInner, 0, projmtx, 0, vmatrixInner, 0) // result with projection matrix

                // render
                RenderOuterSquare(mvpMatrixInner, if(curState == 1) curStateAlpha else nextStateAlpha, 1)
            }

            // reverse rotating boxes
            if ( curState == 1 || curState==2 || nextState == 1 || nextState == 2 ) {
                val vmatrixInner = FloatArray(16)
                val mvpMatrixInner = FloatArray(16)
                val mvmatrixInner = FloatArray(16)

                val pos = position
                val rot = rotation

                val wmat4x4 = Mat4(1.0)
                val rmat4x4 = rot.toMat4()
                val pmat4x4 = glm.translate(wmat4x4, pos)

                val rotArray = rmat4x4.array
                Matrix.rotateM(rotArray, 0, rotatedAngle, 0.0f, 1.0f, 0.0f)

                Matrix.multiplyMM(mvmatrixInner, 0, pmat4x4.array, 0, rotArray, 0) // translation and rotation matrix
                Matrix.multiplyMM(vmatrixInner, 0, viewmtx, 0, mvmatrixInner, 0) // result with view matrix
                Matrix.multiplyMM(mvpMatrixInner, 0, projmtx, 0, vmatrixInner, 0) // result with projection matrix

                // render
                RenderOuterSquare(mvpMatrixInner, if(curState == 1) curStateAlpha else nextStateAlpha, 2)
            }

            GLES30.glUseProgram(0)
        }
    }

    // Draws the center disc with the inner program, which the caller must have bound. It looks up
    // every attribute and uniform location on each call and fills the uniforms from the u_*_3
    // values.
    internal fun RenderInnerSquare(mvpMatrix: FloatArray, alpha: Float) {

        // get handle to vertex shader"s a_Position member
        sPositionHandle = GLES30.glGetAttribLocation(sProgramInner, "a_Position")

        // Enable a handle to the vertices
        GLES30.glEnableVertexAttribArray(sPositionHandle)

        // Prepare the triangle coordinate data
        val VERTEX_STRIDE = 3 * 4 // 4 bytes per float
        var vb:FloatBuffer? = vertexBuffer
        // Uses the 1.25x quad while state 2 is the target, so the disc grown to 0.5 extends past
        // the rings.
        if (nextState == 2){
            vb = centerVertexBuffer
        }

        // Client-side array pointer: GL reads the buffer at draw time, so no GL_ARRAY_BUFFER may
        // be bound here.
        GLES30.glVertexAttribPointer(sPositionHandle, 3, GLES30.GL_FLOAT, false, VERTEX_STRIDE, vb)

        // get handle to vertex shader"s a_UV member
        val sPositionHandleUV = GLES30.glGetAttribLocation(sProgramInner, "a_UV")

        // Enable a handle to the UVs
        GLES30.glEnableVertexAttribArray(sPositionHandleUV)

        // Prepare the UV data
        val UV_STRIDE = 2 * 4 // 4 bytes per float
        GLES30.glVertexAttribPointer(sPositionHandleUV, 2, GLES30.GL_FLOAT, false, UV_STRIDE, uvBuffer)

        // get handle to shape"s transformation matrix
        val muMVPMatrixHandle = GLES30.glGetUniformLocation(sProgramInner, "u_MVPMatrix")


        // Apply the projection and view transformation
        GLES30.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mvpMatrix, 0)

        // get handle to a unform param
        val alphaHandle = GLES30.glGetUniformLocation(sProgramInner, "u_Alpha")

        // Apply fade
        GLES30.glUniform1f(alphaHandle, alpha)

        // get handle to a unform param
        val uvOffsetHandle = GLES30.glGetUniformLocation(sProgramInner, "u_UVOffset")

        // Apply UV offset
        GLES30.glUniform1f(uvOffsetHandle, u_UVOffset_3)

        val colorHandle = GLES30.glGetUniformLocation(sProgramInner, "u_Color")
        GLES30.glUniform4f(colorHandle, u_Color_3.x, u_Color_3.y, u_Color_3.z, u_Color_3.w)

        // get handle to the center radius
        val innerHandle = GLES30.glGetUniformLocation(sProgramInner, "u_MaxRadius")
        GLES30.glUniform1f(innerHandle, u_MaxRadius_3)


        // options
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)

        // Draw square
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, ReticleSquareMeshTriangles.size, GLES30.GL_UNSIGNED_INT, indexBuffer)

        // disable
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDisable(GLES30.GL_BLEND)

        // Disable vertex array
        GLES30.glDisableVertexAttribArray(sPositionHandle)
        GLES30.glDisableVertexAttribArray(sPositionHandleUV)

    }

    // Draws one arc layer with the outer program, which the caller must have bound. Layer 1 takes
    // the u_*_1 values and any other number takes the u_*_2 values. It always uses the normal-size
    // quad.
    internal fun RenderOuterSquare(mvpMatrix: FloatArray, alpha: Float, layer:Int) {

        // get handle to vertex shader"s a_Position member
        sPositionHandle = GLES30.glGetAttribLocation(sProgramOuter, "a_Position")

        // Enable a handle to the vertices
        GLES30.glEnableVertexAttribArray(sPositionHandle)

        // Prepare the texturedMesh coordinate data
        val VERTEX_STRIDE = 3 * 4 // 4 bytes per float
        GLES30.glVertexAttribPointer(sPositionHandle, 3, GLES30.GL_FLOAT, false, VERTEX_STRIDE, vertexBuffer)

        // get handle to vertex shader"s a_UV member
        val sPositionHandleUV = GLES30.glGetAttribLocation(sProgramOuter, "a_UV")

        // Enable a handle to the UVs
        GLES30.glEnableVertexAttribArray(sPositionHandleUV)

        // Prepare the UV data
        val UV_STRIDE = 2 * 4 // 4 bytes per float
        GLES30.glVertexAttribPointer(sPositionHandleUV, 2, GLES30.GL_FLOAT, false, UV_STRIDE, uvBuffer)

        // get handle to shape"s transformation matrix
        val muMVPMatrixHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_MVPMatrix")


        // Apply the projection and view transformation
        GLES30.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mvpMatrix, 0)

        // get handle to a unform param
        val alphaHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_Alpha")

        // Apply fade
        GLES30.glUniform1f(alphaHandle, alpha)

        // get handle to a unform param
        val uvOffsetHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_UVOffset")

        // Apply UV offset
        if(layer == 1)
            GLES30.glUniform1f(uvOffsetHandle, u_UVOffset_1)
        else
            GLES30.glUniform1f(uvOffsetHandle, u_UVOffset_2)

        val colorHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_Color")
        if(layer == 1)
            GLES30.glUniform4f(colorHandle, u_Color_1.x, u_Color_1.y, u_Color_1.z, u_Color_1.w)
        else
            GLES30.glUniform4f(colorHandle, u_Color_2.x, u_Color_2.y, u_Color_2.z, u_Color_2.w)

        // get radius handle, apply to outer box
        val outerRadiusHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_MaxRadius")

        if(layer == 1)
            GLES30.glUniform1f(outerRadiusHandle, u_MaxRadius_1)
        else
            GLES30.glUniform1f(outerRadiusHandle, u_MaxRadius_2)

        // get innerRadius handle, apply to outer box
        val innerRadiusHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_InnerRadius")
        if(layer == 1)
            GLES30.glUniform1f(innerRadiusHandle, u_InnerRadius_1)
        else
            GLES30.glUniform1f(innerRadiusHandle, u_InnerRadius_2)

        // get angle handle, apply to outer box
        val angleHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_MaxAngle")
        if(layer == 1)
            GLES30.glUniform1f(angleHandle, u_MaxAngle_1)
        else
            GLES30.glUniform1f(angleHandle, u_MaxAngle_2)

        // get circle handle, apply to outer box
        val circleHandle = GLES30.glGetUniformLocation(sProgramOuter, "u_InnerCircle")
        if(layer == 1)
            GLES30.glUniform1f(circleHandle, u_InnerCircle_1)
        else
            GLES30.glUniform1f(circleHandle, u_InnerCircle_2)


        // options
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)

        // Draw square
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, ReticleSquareMeshTriangles.size, GLES30.GL_UNSIGNED_INT, indexBuffer)

        // restore state
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDisable(GLES30.GL_BLEND)

        // Disable vertex array
        GLES30.glDisableVertexAttribArray(sPositionHandle)
        GLES30.glDisableVertexAttribArray(sPositionHandleUV)

    }

    // Requests state 0. On the next frame Animate switches to it at once, which hides everything.
    internal fun SetState0() {
        if(nextState != 0){
            nextState = 0
            prevTime = System.currentTimeMillis()
        }
    }


    // Requests state 1 and resets the rings to 0.47 to 0.5, the arcs to opposite ends of their
    // swing, and the center disc to 0.46. Calling it while state 1 is already the target changes
    // nothing, so the loop is not restarted.
    internal fun SetState1() {
        if(nextState != 1){
            nextState = 1
            prevTime = System.currentTimeMillis()
            // rotating
            u_Color_1 = Vec4(1.0f)
            u_UVOffset_1 = 0.5f
            u_MaxRadius_1 = 0.5f
            u_InnerRadius_1 = 0.47f
            u_MaxAngle_1 = -3.0f
            u_InnerCircle_1 = 0.0f
            shrink_1 = false
            lerpTarget_1 = 0.0f
            // reverse rotating
            u_Color_2 = Vec4(1.0f)
            u_UVOffset_2 = 0.5f
            u_MaxRadius_2 = 0.5f
            u_InnerRadius_2 = 0.47f
            u_MaxAngle_2 = -0.8f
            u_InnerCircle_2 = 0.0f
            shrink_2 = true
            lerpTarget_2 = 0.0f
            // center
            u_Color_3 = Vec4(0.5f)
            u_UVOffset_3 = 0.5f
            // 0.46 is below the 0.49 restart point, so the first pulse ends after about 1.2 s and
            // then starts again from 0.
            u_MaxRadius_3 = 0.46f
        }
    }

    // Requests state 2 and captures the current shape as the morph's start. The following Animate
    // calls play the four steps while curState keeps its old value.
    internal fun SetState2() {
        if(nextState != 2){
            nextState = 2
            prevTime = System.currentTimeMillis()
            animateState2Phase = 0
            animateState2Time = 0.0f
            phase2InnerRadius_1 = u_InnerRadius_1
            phase2InnerRadius_2 = u_InnerRadius_2
            phase2InnerCircle_1 = u_InnerCircle_1
            phase2InnerCircle_2 = u_InnerCircle_2
            phase2MaxRadius_3 = u_MaxRadius_3
            phase2MaxAngle_1 = u_MaxAngle_1
            phase2MaxAngle_2 = u_MaxAngle_2
        }
    }


    // Builds both vertex buffers from the base quad scaled by scale, then loads the shaders if
    // either program is missing. Example: scale 0.1 puts the corners at +/-0.1 and the center
    // quad's corners at +/-0.125.
    internal fun Setup(scale: Float) {
        // Cleared first so Draw does not rebuild again on the next frame.
        didChangeSetup = false

        var bb: ByteBuffer
        var verts: FloatArray

        // square mesh
        bb = ByteBuffer.allocateDirect(ReticleSquareMeshvertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        verts = FloatArray(ReticleSquareMeshvertices.size)
        verts[0] = ReticleSquareMeshvertices[0] * scale
        verts[1] = ReticleSquareMeshvertices[1] * scale
        verts[2] =ReticleSquareMeshvertices[2] * scale
        verts[3] =ReticleSquareMeshvertices[3] * scale
        verts[4] =ReticleSquareMeshvertices[4] * scale
        verts[5] =ReticleSquareMeshvertices[5] * scale
        verts[6] =ReticleSquareMeshvertices[6] * scale
        verts[7] =ReticleSquareMeshvertices[7] * scale
        verts[8] =ReticleSquareMeshvertices[8] * scale
        verts[9] =ReticleSquareMeshvertices[9] * scale
        verts[10] = ReticleSquareMeshvertices[10] * scale
        verts[11] = ReticleSquareMeshvertices[11] * scale

        vertexBuffer = bb.asFloatBuffer()
        vertexBuffer!!.put(verts)
        vertexBuffer!!.position(0)

        // enlarged center square mesh
        bb = ByteBuffer.allocateDirect(ReticleSquareMeshvertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        verts = FloatArray(ReticleSquareMeshvertices.size)
        verts[0] = ReticleSquareMeshvertices[0] * scale * centerScaleProportion
        verts[1] = ReticleSquareMeshvertices[1] * scale * centerScaleProportion
        verts[2] =ReticleSquareMeshvertices[2] * scale * centerScaleProportion
        verts[3] =ReticleSquareMeshvertices[3] * scale * centerScaleProportion
        verts[4] =ReticleSquareMeshvertices[4] * scale * centerScaleProportion
        verts[5] =ReticleSquareMeshvertices[5] * scale * centerScaleProportion
        verts[6] =ReticleSquareMeshvertices[6] * scale * centerScaleProportion
        verts[7] =ReticleSquareMeshvertices[7] * scale * centerScaleProportion
        verts[8] =ReticleSquareMeshvertices[8] * scale * centerScaleProportion
        verts[9] =ReticleSquareMeshvertices[9] * scale * centerScaleProportion
        verts[10] = ReticleSquareMeshvertices[10] * scale * centerScaleProportion
        verts[11] = ReticleSquareMeshvertices[11] * scale * centerScaleProportion

        centerVertexBuffer = bb.asFloatBuffer()
        centerVertexBuffer!!.put(verts)
        centerVertexBuffer!!.position(0)

        // LoadShaders itself skips any program that is already built.
        if ( (sProgramOuter == 0) || (sProgramInner == 0) ) {
            LoadShaders()
        }
    }
}
