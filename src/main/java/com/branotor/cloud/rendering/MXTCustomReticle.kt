/*
 * Draws a reticle at a 3D pose as up to four alpha-blended textured squares with OpenGL ES 3.0,
 * fading between states 0, 1 and 2. Draw runs Setup when nothing is set up or didChangeSetup is
 * true, which uploads the bitmaps and builds the scaled quad. It then calls Animate once per frame
 * and RenderSquare for each layer the current or next state shows. Layers 1 to 3 belong to state 1
 * and layer 4 to state 2, so state 0 shows none. SetState0/1/2 only pick the target, and Animate
 * fades toward it.
 */
package com.branotor.cloud.rendering

import android.graphics.Bitmap
import android.opengl.GLES30
import android.opengl.GLUtils
import android.opengl.Matrix
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * MXTCustomReticle
 * Custom reticle drawn as textured squares.
 * curState = nextState and then curStateAlpha grows to 1.0f
 * curState/nextState changes from 1 to 0, it'll hide spinner.
 */

internal class MXTCustomReticle() {

    /**
     * Shared mesh for one square: four corners in the XZ plane (y = 0) spanning -1..1, two
     * triangles 0-1-2 and 0-2-3, and one UV pair per corner.
     */
    companion object {
        var ReticleSquareMeshTriangles = intArrayOf(0, 1, 2, 0, 2, 3)
        /**
         * Three floats per corner; Setup multiplies every one by the scale, so scale 0.5 puts the
         * corners at ±0.5 on X and Z.
         */
        val ReticleSquareMeshvertices = floatArrayOf(-1f, 0f, 1f, 1f, 0f, 1f, 1f, 0f, -1f, -1f, 0f, -1f)
        /**
         * Two floats per corner in vertex order, so corner 0 at (-1, 0, 1) samples (0, 0) and
         * corner 2 at (1, 0, -1) samples (1, 1).
         */
        val ReticleSquareMeshUVs = floatArrayOf(
                0.0f, 0.0f,
                1.0f, 0.0f,
                1.0f, 1.0f,
                0.0f, 1.0f)
    }

    private var sProgram = 0
    private var sPositionHandle = 0

    /**
     * True once Setup has built the vertex buffer and linked a program; Draw checks it both before
     * and after calling Setup.
     */
    val IsSetup: Boolean
        get() = vertexBuffer != null && sProgram != 0

    /**
     * Mirrors U when u_Flipped is 0 and keeps it when 1: mix(1 - u, u, f) with u = 0.25 gives 0.75
     * for f = 0 and 0.25 for f = 1.
     */
    private val vertexShaderCode = "attribute vec4 a_Position;" +
            "attribute vec2 a_UV;" +
            "uniform mat4 u_MVPMatrix;" +
            "uniform float u_Flipped;" +
            "varying vec2 v_TexCoord;" +
            "void main() {" +
            "   v_TexCoord = a_UV;" +
            "   v_TexCoord.x = mix(1.0 - v_TexCoord.x, v_TexCoord.x, u_Flipped);" +
            "   gl_Position = u_MVPMatrix * a_Position;" +
            "}"

    /**
     * Keeps the texel color and scales only its alpha by u_Alpha, which RenderSquare sets to the
     * layer's fade weight.
     */
    private val fragmentShaderCode = "precision mediump float;" +
            "uniform sampler2D u_Texture;" +
            "uniform float u_Alpha;" +
            "varying vec2 v_TexCoord;" +
            "void main() {" +
            "   vec4 control = texture2D(u_Texture, v_TexCoord.xy);" +
            "   gl_FragColor = vec4(control.x, control.y, control.z, control.a * u_Alpha);" +
            "}"

    /**
     * Each is 0, 1 or 2; curState is what is shown, nextState is the target set by SetState0/1/2,
     * and they differ only during a fade.
     */
    private var curState = 0
    private var nextState = 0
    /**
     * Fade weights of the shown and target states; during a fade one rises as the other falls at
     * the same rate, and Animate resets them to 1 and 0 when the fade ends.
     */
    private var curStateAlpha = 1.0f
    private var nextStateAlpha = 1.0f
    /**
     * Wall-clock millis of the last Animate or SetState call; 0 means no frame yet, so the first
     * Animate advances nothing.
     */
    private var prevTime: Long = 0
    private var rotatedAngle: Float = 0.0f
    /**
     * Seconds per full turn of layers 1 and 2, and seconds per fade.
     */
    private var rotateTime:Float = 2.0f
    private var fadeTime:Float = 0.5f

    /**
     * Links both shaders into a program stored in sProgram; Setup calls this only while sProgram
     * is 0, so it runs once per instance.
     */
    private fun LoadShaders() {
        val mVertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderCode)
        val mFragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderCode)

        val program = GLES30.glCreateProgram()
        GLES30.glAttachShader(program, mVertexShader)
        GLES30.glAttachShader(program, mFragmentShader)
        GLES30.glLinkProgram(program)
        sProgram = program
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader = GLES30.glCreateShader(type)
        GLES30.glShaderSource(shader, shaderCode)
        GLES30.glCompileShader(shader)
        return shader
    }

    /**
     * Filled by Setup with the four scaled corners; null until then, which keeps IsSetup false.
     */
    private var vertexBuffer: FloatBuffer? = null
    /**
     * GL reads these client-side arrays directly, so the buffers are direct and in native order: 8
     * UV floats times 4 bytes is 32 bytes.
     */
    private var uvBuffer: FloatBuffer = run {
        val bb = ByteBuffer.allocateDirect( 8 * 4)
        bb.order(ByteOrder.nativeOrder())
        val fb = bb.asFloatBuffer()
        fb.put(ReticleSquareMeshUVs)
        fb.position(0)
        fb
    }

    private var indexBuffer: IntBuffer = run {
        val dlb = ByteBuffer.allocateDirect( 6 * 4)
        dlb.order(ByteOrder.nativeOrder())
        val ildb = dlb.asIntBuffer()
        ildb.put(ReticleSquareMeshTriangles)
        ildb.position(0)
        ildb
    }

    /**
     * Four texture names, one per bitmap slot in order; Setup creates them once.
     */
    private var textures:IntArray? = null

    /**
     * Setting this true makes the next Draw rerun Setup, which re-uploads the bitmaps and rebuilds
     * the quad from showScale.
     */
    var didChangeSetup = false
        set

    /**
     * The square's corners sit at ±showScale on X and Z; only Setup reads it, so a change needs
     * didChangeSetup.
     */
    internal var showScale = 1.0f

    /**
     * Advances fade and spin by the time since the previous call.
     */
    internal fun Animate() {
        val newTime = System.currentTimeMillis()
        val timeSinceLastFrame = if (prevTime == 0L) 0L else newTime - prevTime

        if(curState != nextState) {
            // Both weights move by elapsed seconds divided by fadeTime: a 100 ms frame moves each
            // by 0.2, so a full fade takes 0.5 s.
            nextStateAlpha += timeSinceLastFrame.toFloat()/1000f/fadeTime
            curStateAlpha -= timeSinceLastFrame.toFloat()/1000f/fadeTime
            // Once the target is fully in, it becomes the shown state at full weight.
            if(nextStateAlpha >= 1.0f) {
                curState = nextState
                curStateAlpha = 1.0f
                nextStateAlpha = 0.0f
            }
        }
        else
        {
            // If the target is set back to the shown state mid-fade, this raises curStateAlpha
            // back to 1 at the fade rate; it also holds nextStateAlpha at 0 so the next fade
            // starts from zero.
            if(curStateAlpha <= 1.0f) {
                curStateAlpha += timeSinceLastFrame.toFloat()/1000f/fadeTime
                nextStateAlpha = 0.0f
                if (curStateAlpha >= 1.0f) {
                    curStateAlpha = 1.0f
                }
            }
        }

        // Adds 360 degrees per rotateTime seconds, i.e. 180 per second, so a 100 ms frame adds 18
        // degrees; one subtraction keeps the angle below 360 unless a single step passes a full
        // turn.
        rotatedAngle += (timeSinceLastFrame.toFloat()/1000f)/rotateTime * 360.0f
        if(rotatedAngle >= 360.0f) {
            rotatedAngle -= 360.0f
        }

        prevTime = newTime
    }

    /**
     * viewmtx and projmtx are 16-float column-major matrices, as android.opengl.Matrix expects.
     */
    internal fun Draw(position: Vec3, rotation: Quat, viewmtx: FloatArray, projmtx: FloatArray) {

        // Setup runs on the first draw and again after didChangeSetup is set.
        if(IsSetup == false || didChangeSetup) {
            Setup(showScale)
        }

        // Nothing is drawn if setup did not complete.
        if(IsSetup) {

            //Program start
            GLES30.glUseProgram(sProgram)

            // Animate runs only here, so fade and spin advance only on frames that draw.
            Animate()

            //Draw each texture layer shown in the current or next state
            if (bitmap1 != null && (curState == 1 || nextState == 1)) {
                // Model is translation times rotation times a spin about local Y by rotatedAngle
                // (rotateM multiplies on the right, in place); MVP is projection times view times
                // model.
                val mvpMatrix = FloatArray(16)
                val finalMatrix = FloatArray(16)
                val viewMatrix = FloatArray(16)
                val identityMatrix = Mat4(1.0)
                val rotationMatrix = rotation.toMat4()

                val transMx = glm.translate(identityMatrix, position)
                val rotMx = rotationMatrix.array
                Matrix.rotateM(rotMx, 0, rotatedAngle, 0.0f, 1.0f, 0.0f)

                Matrix.multiplyMM(finalMatrix, 0, transMx.array, 0, rotMx, 0)
                Matrix.multiplyMM(viewMatrix, 0, viewmtx, 0, finalMatrix, 0)
                Matrix.multiplyMM(mvpMatrix, 0, projmtx, 0, viewMatrix, 0)

                // Setup creates textures before IsSetup can be true here.
                val curtex = textures!![0]
                // Uses curStateAlpha while state 1 is shown or fading out, and nextStateAlpha
                // while it fades in.
                RenderSquare(curtex, mvpMatrix, bitmap1flipped, if(curState==1) curStateAlpha else nextStateAlpha)
            }

            if (bitmap2 != null && (curState == 1 || nextState == 1)) {
                val mvpMatrix = FloatArray(16)
                val finalMatrix = FloatArray(16)
                val viewMatrix = FloatArray(16)
                val identityMatrix = Mat4(1.0)
                val rotationMatrix = rotation.toMat4()

                val transMx = glm.translate(identityMatrix, position)
                val rotMx = rotationMatrix.array
                // Layer 2 spins by the same angle in the opposite direction.
                Matrix.rotateM(rotMx, 0, -rotatedAngle, 0.0f, 1.0f, 0.0f)

                Matrix.multiplyMM(finalMatrix, 0, transMx.array, 0, rotMx, 0)
                Matrix.multiplyMM(viewMatrix, 0, viewmtx, 0, finalMatrix, 0)
                Matrix.multiplyMM(mvpMatrix, 0, projmtx, 0, viewMatrix, 0)

                val curtex = textures!![1]
                RenderSquare(curtex, mvpMatrix, bitmap2flipped, if(curState==1) curStateAlpha else nextStateAlpha)
            }

            // Layer 3 has no spin and follows the given rotation only.
            if(bitmap3 != null && (curState == 1 || nextState == 1)) {
                val mvpMatrix = FloatArray(16)
                val finalMatrix = FloatArray(16)
                val viewMatrix = FloatArray(16)
                val identityMatrix = Mat4(1.0)
                val rotationMatrix = rotation.toMat4()

                val transMx = glm.translate(identityMatrix, position)
                val rotMx = rotationMatrix.array

                Matrix.multiplyMM(finalMatrix, 0, transMx.array, 0, rotMx, 0)
                Matrix.multiplyMM(viewMatrix, 0, viewmtx, 0, finalMatrix, 0)
                Matrix.multiplyMM(mvpMatrix, 0, projmtx, 0, viewMatrix, 0)

                val curtex = textures!![2]
                RenderSquare(curtex, mvpMatrix, bitmap3flipped, if(curState==1) curStateAlpha else nextStateAlpha)
            }

            // Layer 4 is the only state-2 layer and does not spin.
            if(bitmap4 != null && (curState == 2 || nextState == 2)) {
                val mvpMatrix = FloatArray(16)
                val finalMatrix = FloatArray(16)
                val viewMatrix = FloatArray(16)
                val identityMatrix = Mat4(1.0)
                val rotationMatrix = rotation.toMat4()

                val transMx = glm.translate(identityMatrix, position)
                val rotMx = rotationMatrix.array

                Matrix.multiplyMM(finalMatrix, 0, transMx.array, 0, rotMx, 0)
                Matrix.multiplyMM(viewMatrix, 0, viewmtx, 0, finalMatrix, 0)
                Matrix.multiplyMM(mvpMatrix, 0, projmtx, 0, viewMatrix, 0)

                val curtex = textures!![3]
                // Any curState other than 2 means state 2 is the target fading in, so
                // nextStateAlpha is used.
                RenderSquare(curtex, mvpMatrix, bitmap4flipped, if(curState==1 || curState==0) nextStateAlpha else curStateAlpha)
            }

            // Unbind program
            GLES30.glUseProgram(0)
        }
    }

    /**
     * Draws the quad once with the given texture, MVP, flip and alpha, then unbinds the texture
     * and disables the attribute arrays.
     */
    internal fun RenderSquare(texture: Int, mvpMatrix: FloatArray, flipped: Boolean, alpha: Float) {
        // Prepare the square data
        // get handle to vertex shader's a_Position member
        val mPositionHandle = GLES30.glGetAttribLocation(sProgram, "a_Position")
        GLES30.glEnableVertexAttribArray(mPositionHandle)
        // Client-side pointers: 3 floats (12 bytes) per position and 2 floats (8 bytes) per UV.
        GLES30.glVertexAttribPointer(mPositionHandle, 3, GLES30.GL_FLOAT, false, 12, vertexBuffer)

        val mUVHandle = GLES30.glGetAttribLocation(sProgram, "a_UV")
        GLES30.glEnableVertexAttribArray(mUVHandle)
        GLES30.glVertexAttribPointer(mUVHandle, 2, GLES30.GL_FLOAT, false, 8, uvBuffer)

        // get handle to shape's transformation matrix
        val mtrxhandle = GLES30.glGetUniformLocation(sProgram, "u_MVPMatrix")
        GLES30.glUniformMatrix4fv(mtrxhandle, 1, false, mvpMatrix, 0)

        val mAlphaHandle = GLES30.glGetUniformLocation(sProgram, "u_Alpha")
        GLES30.glUniform1f(mAlphaHandle, alpha)

        val mFlippedHandle = GLES30.glGetUniformLocation(sProgram, "u_Flipped")
        GLES30.glUniform1f(mFlippedHandle, if(flipped == true) 1.0f else 0.0f)

        // get handle to shape's texture and bind it
        val mTextureHandle = GLES30.glGetUniformLocation(sProgram, "u_Texture")
        // The sampler is set to unit 0, so the texture is bound there.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture)
        GLES30.glUniform1i(mTextureHandle, 0)

        // Drawn without depth testing so scene geometry cannot hide it; blending by source alpha
        // lets u_Alpha fade the layer.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)

        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)

        GLES30.glDrawElements(GLES30.GL_TRIANGLES, ReticleSquareMeshTriangles.size, GLES30.GL_UNSIGNED_INT, indexBuffer)

        // Leaves depth testing on and blending off after each square, whatever they were before.
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)

        GLES30.glDisable(GLES30.GL_BLEND)

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        GLES30.glDisableVertexAttribArray(mPositionHandle)
        GLES30.glDisableVertexAttribArray(mUVHandle)

        sPositionHandle = mPositionHandle
    }

    /**
     * Sets the target and restarts the frame clock, so the next Animate measures from this call
     * rather than from the last frame.
     */
    internal fun SetState0() {
        nextState = 0
        prevTime = System.currentTimeMillis()
    }

    internal fun SetState1() {
        nextState = 1
        prevTime = System.currentTimeMillis()
    }

    internal fun SetState2() {
        nextState = 2
        prevTime = System.currentTimeMillis()
    }

    /**
     * Builds the vertex buffer scaled by scale, creates the program and textures when missing, and
     * uploads every non-null bitmap into its slot, replacing earlier contents; the GL context must
     * be current on the calling thread.
     */
    internal fun Setup(scale: Float) {
        // Cleared first so the next Draw does not rerun Setup.
        didChangeSetup = false

        val bb = ByteBuffer.allocateDirect(12 * 4)

        bb.order(ByteOrder.nativeOrder())
        // Every coordinate is scaled, including y, which stays 0.
        val coordFloatBufferData = floatArrayOf(ReticleSquareMeshvertices[0]*scale, ReticleSquareMeshvertices[1]*scale, ReticleSquareMeshvertices[2]*scale,
                ReticleSquareMeshvertices[3]*scale, ReticleSquareMeshvertices[4]*scale, ReticleSquareMeshvertices[5]*scale,
                ReticleSquareMeshvertices[6]*scale, ReticleSquareMeshvertices[7]*scale, ReticleSquareMeshvertices[8]*scale,
                ReticleSquareMeshvertices[9]*scale, ReticleSquareMeshvertices[10]*scale, ReticleSquareMeshvertices[11]*scale)

        val fbb = bb.asFloatBuffer()
        fbb.put(coordFloatBufferData)
        fbb.position(0)
        vertexBuffer = fbb

        // The program and texture names are created once and reused on later calls.
        if(sProgram == 0) {
            LoadShaders()
        }

        if(textures == null) {
            textures = IntArray(4)
            GLES30.glGenTextures(textures!!.size, textures, 0)
        }

        // Each slot gets trilinear minification from generated mipmaps and linear magnification;
        // unbinding afterwards leaves unit 0 empty.
        if(bitmap1 != null) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures!![0])
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap1, 0)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        if(bitmap2 != null) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures!![1])
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap2, 0)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        if(bitmap3 != null) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures!![2])
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap3, 0)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        if(bitmap4 != null) {
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures!![3])
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap4, 0)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_2D)
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }
    }

    /**
     * A null bitmap skips both upload and drawing for its layer, and a new bitmap reaches GL only
     * when Setup reruns; flipped true keeps U as is, false mirrors it.
     */
    internal var bitmap1: Bitmap? = null
    internal var bitmap1flipped:Boolean = false

    internal var bitmap2: Bitmap? = null
    internal var bitmap2flipped:Boolean = false

    internal var bitmap3: Bitmap? = null
    internal var bitmap3flipped:Boolean = false

    internal var bitmap4: Bitmap? = null
    internal var bitmap4flipped:Boolean = false
}
