/*
 * Draws ARCore's point cloud as fixed-size cyan points. createOnGlThread builds the shader program
 * and looks up its position attribute and matrix uniform. update copies a newer cloud's floats
 * into a buffer of its own, and draw feeds that buffer to the program with the combined
 * view-projection matrix. The GL calls need a current context, so createOnGlThread has to run
 * before draw. draw does nothing until update has stored points.
 */
package com.branotor.cloud.rendering

import android.content.Context
import android.opengl.GLES30
import android.opengl.Matrix
import com.google.ar.core.PointCloud
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Debug view: draws the frame's feature points as cyan dots.
 */
class PointCloudRenderer {
    private val TAG = PointCloudRenderer::class.java.simpleName

    private val VERTEX_SHADER = """#version 300 es
        in vec4 a_Position;
        uniform mat4 u_MVPMatrix;
        void main() {
            gl_PointSize = 10.0;
            gl_Position = u_MVPMatrix * vec4(a_Position.xyz, 1.0);
        }"""

    private val FRAGMENT_SHADER = """#version 300 es
        precision mediump float;
        out vec4 fragColor;
        void main() {
            fragColor = vec4(0.12, 0.74, 0.82, 1.0);
        }"""

    private var program = 0
    private var positionAttribute = 0
    private var mvpUniform = 0
    private var points: FloatBuffer? = null
    private var pointCount = 0
    private var lastTimestamp = 0L

    fun createOnGlThread(context: Context) {
        program = MXTShader.LoadShaders(VERTEX_SHADER, FRAGMENT_SHADER)
        positionAttribute = GLES30.glGetAttribLocation(program, "a_Position")
        mvpUniform = GLES30.glGetUniformLocation(program, "u_MVPMatrix")
        ShaderUtil.checkGLError(TAG, "Point cloud renderer creation")
    }

    /**
     * Copies the points (x, y, z, confidence each) when the cloud is newer than the last one.
     */
    fun update(cloud: PointCloud) {
        if (cloud.timestamp == lastTimestamp) return
        lastTimestamp = cloud.timestamp
        val source = cloud.points
        // The source is a FloatBuffer with four floats per point, so 40 remaining floats give 10
        // points.
        pointCount = source.remaining() / 4
        // allocateDirect counts bytes, so the float count is multiplied by 4. Native byte order is
        // needed for GL to read the floats.
        val copy = ByteBuffer.allocateDirect(source.remaining() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        // The duplicate has its own position, so reading it does not move the position of the
        // cloud's buffer.
        copy.put(source.duplicate())
        // The buffer is rewound so that GL starts reading at the first point.
        copy.position(0)
        points = copy
    }

    fun draw(view: FloatArray, projection: FloatArray) {
        val buffer = points ?: return
        val mvp = FloatArray(16)
        // The result is projection times view, so a point is transformed by the view matrix first.
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0)
        GLES30.glUseProgram(program)
        GLES30.glUniformMatrix4fv(mvpUniform, 1, false, mvp, 0)
        GLES30.glEnableVertexAttribArray(positionAttribute)
        // Each vertex takes four floats. The shader keeps only xyz and sets w to 1, so confidence
        // does not change the position.
        GLES30.glVertexAttribPointer(positionAttribute, 4, GLES30.GL_FLOAT, false, 0, buffer)
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, pointCount)
        GLES30.glDisableVertexAttribArray(positionAttribute)
        ShaderUtil.checkGLError(TAG, "Drawing point cloud")
    }
}
