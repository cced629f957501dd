/*
 * Draws ARCore planes as translucent grids. createOnGlThread must run first on the GL thread to
 * build the program, look up its locations and upload the grid image; drawPlanes reuses them. Each
 * plane's outline becomes a triangle fan in plane space, placed by its center pose, the camera
 * view and the projection.
 */
package com.branotor.cloud.rendering

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES30
import android.opengl.GLUtils
import android.opengl.Matrix
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.core.TrackingState
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Debug view: draws each tracked plane's outline filled with a grid texture.
 */
class PlaneRenderer {
    private val TAG = PlaneRenderer::class.java.simpleName

    /**
     * UVs are plane-space x and z times 4, so the grid repeats every quarter metre; this relies on
     * GL's default repeat wrapping, since no wrap mode is set.
     */
    private val VERTEX_SHADER = """#version 300 es
        in vec3 a_Position;
        uniform mat4 u_MVPMatrix;
        out vec2 v_UV;
        void main() {
            v_UV = a_Position.xz * 4.0;
            gl_Position = u_MVPMatrix * vec4(a_Position, 1.0);
        }"""

    /**
     * Only the texture's alpha is used: the grid is white at 60% of that alpha.
     */
    private val FRAGMENT_SHADER = """#version 300 es
        precision mediump float;
        uniform sampler2D u_Texture;
        in vec2 v_UV;
        out vec4 fragColor;
        void main() {
            fragColor = vec4(1.0, 1.0, 1.0, 0.6 * texture(u_Texture, v_UV).a);
        }"""

    private var program = 0
    private var textureId = 0
    private var positionAttribute = 0
    private var mvpUniform = 0
    private var textureUniform = 0

    @Throws(IOException::class)
    fun createOnGlThread(context: Context, gridTextureName: String) {
        program = MXTShader.LoadShaders(VERTEX_SHADER, FRAGMENT_SHADER)
        positionAttribute = GLES30.glGetAttribLocation(program, "a_Position")
        mvpUniform = GLES30.glGetUniformLocation(program, "u_MVPMatrix")
        textureUniform = GLES30.glGetUniformLocation(program, "u_Texture")

        // A missing file fails in open and an undecodable one here, both as IOException, after the
        // program has already been built.
        val bitmap = context.assets.open(gridTextureName).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("$gridTextureName is not an image")
        val textures = IntArray(1)
        GLES30.glGenTextures(1, textures, 0)
        textureId = textures[0]
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId)
        // Linear filtering without mipmaps, so only level 0 has to be uploaded.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0)
        // The pixels are in GL after texImage2D, so the bitmap can be freed.
        bitmap.recycle()
        ShaderUtil.checkGLError(TAG, "Plane renderer creation")
    }

    /**
     * Draws the tracked, not subsumed planes seen from [cameraPose] through [projection].
     */
    fun drawPlanes(planes: Collection<Plane>?, cameraPose: Pose, projection: FloatArray) {
        val view = FloatArray(16)
        // The inverse of the camera pose takes world points into camera space.
        cameraPose.inverse().toMatrix(view, 0)
        val model = FloatArray(16)
        val modelView = FloatArray(16)
        val mvp = FloatArray(16)

        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        // Depth writes are off so these translucent planes do not hide what is drawn after them.
        GLES30.glDepthMask(false)
        GLES30.glUseProgram(program)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId)
        GLES30.glUniform1i(textureUniform, 0)
        GLES30.glEnableVertexAttribArray(positionAttribute)

        planes?.forEach { plane ->
            if (plane.trackingState != TrackingState.TRACKING || plane.subsumedBy != null) return@forEach
            val polygon = plane.polygon
            // The polygon holds x,z float pairs, so 8 floats give 4 corners; fewer than 3 cannot
            // form a triangle.
            val corners = polygon.remaining() / 2
            if (corners < 3) return@forEach

            // The outline's (x, z) pairs become (x, 0, z) points of a triangle fan.
            val vertices = ByteBuffer.allocateDirect(corners * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            // Example: corners (1,2),(3,4),(5,6) become the floats 1,0,2, 3,0,4, 5,0,6.
            for (i in 0 until corners) {
                vertices.put(polygon.get(2 * i)).put(0f).put(polygon.get(2 * i + 1))
            }
            // glVertexAttribPointer reads from the buffer's current position, which the puts left
            // at the end.
            vertices.position(0)

            plane.centerPose.toMatrix(model, 0)
            Matrix.multiplyMM(modelView, 0, view, 0, model, 0)
            // Right to left: model into world, view into camera, then projection.
            Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0)
            GLES30.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0)
            GLES30.glVertexAttribPointer(positionAttribute, 3, GLES30.GL_FLOAT, false, 0, vertices)
            GLES30.glDrawArrays(GLES30.GL_TRIANGLE_FAN, 0, corners)
        }

        // Restores the blend and depth-write state changed before the loop.
        GLES30.glDisableVertexAttribArray(positionAttribute)
        GLES30.glDepthMask(true)
        GLES30.glDisable(GLES30.GL_BLEND)
        ShaderUtil.checkGLError(TAG, "Drawing planes")
    }
}
