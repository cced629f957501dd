/*
 * Draws the ARCore camera image as a full-screen background quad sampled from an external OES
 * texture. createOnGlThread must run first on the GL thread: it creates the texture, fills the
 * fixed position buffer, allocates the texture-coordinate buffer and links the shader program.
 * Each frame then calls one of the public draw overloads. One fills the texture coordinates from
 * ARCore's display transform, and the other computes them from screen size, capture aspect ratio
 * and rotation. Both end in the private draw, which issues the GL calls with depth testing turned
 * off and restores it afterwards.
 */
package com.branotor.cloud.rendering

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES30
import com.google.ar.core.Coordinates2d
import com.google.ar.core.Frame
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * This class renders the AR camera background and readies GL
 * properly for the ARCore Frame
 */
class ARCoreBackgroundRenderer {

    private val TAG = ARCoreBackgroundRenderer::class.java.simpleName

    private val VERTEX_SHADER_NAME = "shaders/screenquad.vert"
    private val FRAGMENT_SHADER_NAME = "shaders/screenquad.frag"

    private val COORDS_PER_VERTEX = 2 // x,y
    private val TEXCOORDS_PER_VERTEX = 2 // u,v
    private val FLOAT_SIZE = 4

    /**
     * Both buffers stay null until createOnGlThread runs, so calling any draw before it throws at
     * the !! accesses.
     */
    private var quadCoords: FloatBuffer? = null
    private var quadTexCoords: FloatBuffer? = null

    private var quadProgram = 0

    private var quadPositionParam = 0
    private var quadTexCoordParam = 0

    private var textureId = -1

    /**
     * Four corners in normalized device coordinates, in the order bottom-left, top-left,
     * bottom-right, top-right, which a triangle strip turns into two triangles covering the
     * screen.
     */
    private val QUAD_COORDS = floatArrayOf(
        -1.0f, -1.0f, -1.0f, +1.0f,
        +1.0f, -1.0f, +1.0f, +1.0f
    )

    val getTextureId: Int
        get() = textureId

    fun createOnGlThread(context: Context) {
        val textureArr = IntArray(1)
        // Camera images need the external OES target. The texture uses edge clamping and linear
        // filtering without mipmaps.
        GLES30.glGenTextures(1, textureArr, 0)
        textureId = textureArr[0]
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)

        // 8 floats / 2 per vertex = 4. The draw call and the texture-coordinate buffer are both
        // sized for exactly 4 vertices, so changing the corner count must fail here.
        if (QUAD_COORDS.size / COORDS_PER_VERTEX != 4) {
            throw RuntimeException("Unexpected number of vertices in BackgroundRenderer.")
        }

        // GL reads client-side vertex arrays from native memory, hence a direct buffer in native
        // byte order: 8 floats * 4 bytes = 32 bytes.
        val bbCoords = ByteBuffer.allocateDirect(QUAD_COORDS.size * FLOAT_SIZE)
        bbCoords.order(ByteOrder.nativeOrder())
        quadCoords = bbCoords.asFloatBuffer()
        quadCoords!!.put(QUAD_COORDS)
        // Rewinding to the start makes GL read from the first float.
        quadCoords!!.position(0)

        // 4 vertices * 2 floats * 4 bytes = 32 bytes. The buffer is left unfilled until a draw
        // overload writes into it.
        val bbTexCoordsTransformed = ByteBuffer.allocateDirect(4 * TEXCOORDS_PER_VERTEX * FLOAT_SIZE)
        bbTexCoordsTransformed.order(ByteOrder.nativeOrder())
        quadTexCoords = bbTexCoordsTransformed.asFloatBuffer()
        val vertexShader = ShaderUtil.loadGLShader(
            TAG,
            context,
            GLES30.GL_VERTEX_SHADER,
            VERTEX_SHADER_NAME
        )
        val fragmentShader = ShaderUtil.loadGLShader(
            TAG,
            context,
            GLES30.GL_FRAGMENT_SHADER,
            FRAGMENT_SHADER_NAME
        )
        quadProgram = GLES30.glCreateProgram()
        GLES30.glAttachShader(quadProgram, vertexShader)
        GLES30.glAttachShader(quadProgram, fragmentShader)
        GLES30.glLinkProgram(quadProgram)
        GLES30.glUseProgram(quadProgram)
        ShaderUtil.checkGLError(TAG, "Program creation")
        // These attribute names must match the names declared in the vertex shader asset.
        quadPositionParam = GLES30.glGetAttribLocation(quadProgram, "a_Position")
        quadTexCoordParam = GLES30.glGetAttribLocation(quadProgram, "a_TexCoord")
        ShaderUtil.checkGLError(TAG, "Program parameters")
    }

    /**
     * Draws the current frame
     *
     * @param xpx x pixels of screen
     * @param ypx y pixels of screen
     * @param captureRatio aspect ratio of the captured image
     * @param rotation rotation of device in degrees (0, 90, 180 or 270)
     */
    fun draw(xpx: Int, ypx: Int, captureRatio: Float, rotation: Int) {
        val width: Float = xpx.toFloat()
        val height: Float = ypx.toFloat()

        val finalWidth: Float
        val finalHeight: Float
        // The capture image is fitted inside the screen at its own aspect ratio. For 1080x1920
        // with captureRatio 0.75 (greater than 0.5625), the else branch gives 1080x1440; for
        // 1920x1080 with ratio 1.333, this branch gives 1440x1080.
        if (captureRatio < width / height) {
            finalWidth = captureRatio * height
            finalHeight = height
        } else {
            finalWidth = width
            finalHeight = width / captureRatio
        }

        // Each margin is half the unused fraction of its axis. Tracing 1080x1920 at 0.75: diffx =
        // 0 and diffy = 480 / 1920 * 0.5 = 0.125, so v spans 0.125 to 0.875.
        val diffx = (width - finalWidth) / width * 0.5f
        val diffy = (height - finalHeight) / height * 0.5f
        val one = 1.0f
        val normalizedQuadCoords: FloatArray = FloatArray(8)
        // The cases assign texture corners to the screen corners in QUAD_COORDS order. For
        // rotation 0, the screen's bottom-left corner samples (diffx, 1 - diffy), so v runs
        // opposite to screen y; the other cases rotate which texture corner each screen corner
        // takes. Any rotation other than 0, 90, 180 or 270 throws.
        when (rotation) {
            0 -> {
                normalizedQuadCoords[0] = diffx
                normalizedQuadCoords[1] = one - diffy
                normalizedQuadCoords[2] = diffx
                normalizedQuadCoords[3] = diffy
                normalizedQuadCoords[4] = one - diffx
                normalizedQuadCoords[5] = one - diffy
                normalizedQuadCoords[6] = one - diffx
                normalizedQuadCoords[7] = diffy
            }
            90 -> {
                normalizedQuadCoords[0] = one - diffx
                normalizedQuadCoords[1] = one - diffy
                normalizedQuadCoords[2] = diffx
                normalizedQuadCoords[3] = one - diffy
                normalizedQuadCoords[4] = one - diffx
                normalizedQuadCoords[5] = diffy
                normalizedQuadCoords[6] = diffx
                normalizedQuadCoords[7] = diffy
            }
            180 -> {
                normalizedQuadCoords[0] = one - diffx
                normalizedQuadCoords[1] = diffy
                normalizedQuadCoords[2] = one - diffx
                normalizedQuadCoords[3] = one - diffy
                normalizedQuadCoords[4] = diffx
                normalizedQuadCoords[5] = diffy
                normalizedQuadCoords[6] = diffx
                normalizedQuadCoords[7] = one - diffy
            }
            270 -> {
                normalizedQuadCoords[0] = diffx
                normalizedQuadCoords[1] = diffy
                normalizedQuadCoords[2] = one - diffx
                normalizedQuadCoords[3] = diffy
                normalizedQuadCoords[4] = diffx
                normalizedQuadCoords[5] = one - diffy
                normalizedQuadCoords[6] = one - diffx
                normalizedQuadCoords[7] = one - diffy
            }
            else -> throw IllegalArgumentException("Unhandled rotation: $rotation")
        }
        // The write starts at element 0 and leaves the position at 8; the private draw rewinds it
        // again before GL reads it.
        quadTexCoords!!.position(0)
        quadTexCoords!!.put(normalizedQuadCoords)
        draw()
    }

    /**
     * Use frame from ARCore instead of supplying own
     *
     * @param frame the current ARCore frame to draw from
     */
    fun draw(frame: Frame) {
        // When the geometry is unchanged, quadTexCoords keeps whatever was last written, including
        // values from the other draw overload.
        if (frame.hasDisplayGeometryChanged()) {
            // If display rotation changed (also includes view size change), we need to re-query the uv
            // coordinates for the screen rect, as they may have changed as well.
            frame.transformCoordinates2d(
                Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES,
                quadCoords,
                Coordinates2d.TEXTURE_NORMALIZED,
                quadTexCoords
            )
        }

        // No point drawing the camera if there's no frame yet.
        if (frame.timestamp == 0L) {
            return
        }

        draw()
    }

    private fun draw() {
        // Ensure position is rewound before use.
        quadTexCoords!!.position(0)

        // No need to test or write depth, the screen quad has arbitrary depth, and is expected
        // to be drawn first.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        // Binding the texture and program on every call means the draw does not depend on what
        // other rendering left bound.
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES30.glUseProgram(quadProgram)

        // Set the vertex positions.
        GLES30.glVertexAttribPointer(
            quadPositionParam, COORDS_PER_VERTEX, GLES30.GL_FLOAT, false, 0, quadCoords
        )

        // Set the texture coordinates.
        GLES30.glVertexAttribPointer(
            quadTexCoordParam,
            TEXCOORDS_PER_VERTEX,
            GLES30.GL_FLOAT,
            false,
            0,
            quadTexCoords
        )

        // Enable vertex arrays
        GLES30.glEnableVertexAttribArray(quadPositionParam)
        GLES30.glEnableVertexAttribArray(quadTexCoordParam)

        // Draws 4 vertices as a strip, giving two triangles that fill the viewport.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

        // Disable vertex arrays
        GLES30.glDisableVertexAttribArray(quadPositionParam)
        // Disabling these attribute arrays after the draw keeps later draw calls from reading this
        // renderer's client-side buffers.
        GLES30.glDisableVertexAttribArray(quadTexCoordParam)

        // Restore the depth state for further drawing.
        GLES30.glDepthMask(true)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        ShaderUtil.checkGLError(TAG, "BackgroundRendererDraw")
    }
}
