/*
 * Draws a full-screen quad with the program in mProgram, sampling one texture with an offset along
 * a single axis. init fills native-order direct buffers with the corners, UVs and indices once.
 * Draw binds the program, sets the offset and texture uniforms on unit 0, points the attributes at
 * the client-side buffers, and draws two triangles. It then disables the attributes and unbinds
 * the texture. mProgram starts at 0 and must be set to a linked program before Draw.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

class MXTScreenQuadRenderer {

    companion object {
        /**
         * Corners in clip space from -1 to 1 at z 0, in the order top-right, top-left,
         * bottom-left, bottom-right.
         */
        private val vertices = floatArrayOf(
            1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f
        )

        /**
         * UVs in the same corner order, so the quad spans the texture from 0 to 1 on both axes.
         */
        private val uvs = floatArrayOf(
            1.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
        )

        /**
         * Triangles (0,3,2) and (0,2,1) together cover the whole quad.
         */
        private val indices = intArrayOf(
            0, 3, 2,
            0, 2, 1
        )

        private val indexBufferCount: Int = indices.size
        /**
         * Strides are in bytes: 3 floats times 4 bytes is 12, and 2 floats is 8.
         */
        private val vertexStride: Int = 3 * 4
        private val uvStride: Int = 2 * 4
    }

    var mProgram = 0

    private var mPositionHandle = 0
    private var mUVHandle = 0

    private val vertexBuffer: FloatBuffer
    private val uvBuffer: FloatBuffer
    private val indexBuffer: IntBuffer

    init {
        // GL reads these buffers straight from client memory, so they must be direct and in native
        // byte order. The rewind after put makes GL start reading at element 0.
        var byteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        vertexBuffer = byteBuffer.asFloatBuffer()
        vertexBuffer.put(vertices)
        vertexBuffer.position(0)

        byteBuffer = ByteBuffer.allocateDirect(uvs.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        uvBuffer = byteBuffer.asFloatBuffer()
        uvBuffer.put(uvs)
        uvBuffer.position(0)

        byteBuffer = ByteBuffer.allocateDirect(indices.size * 4)
        byteBuffer.order(ByteOrder.nativeOrder())
        indexBuffer = byteBuffer.asIntBuffer()
        indexBuffer.put(indices)
        indexBuffer.position(0)
    }

    fun Draw(tex: Int, offset: Boolean) {
        GLES30.glUseProgram(mProgram)
        bindBlobShadowTex(tex, offset)
        // Locations are looked up again on every draw. An attribute the program lacks returns -1.
        mPositionHandle = GLES30.glGetAttribLocation(mProgram, "a_Position")
        mUVHandle = GLES30.glGetAttribLocation(mProgram, "a_UV")

        GLES30.glEnableVertexAttribArray(mPositionHandle)
        GLES30.glEnableVertexAttribArray(mUVHandle)

        GLES30.glVertexAttribPointer(
            mPositionHandle,
            3,
            GLES30.GL_FLOAT,
            false,
            vertexStride,
            vertexBuffer
        )
        GLES30.glVertexAttribPointer(mUVHandle, 2, GLES30.GL_FLOAT, false, uvStride, uvBuffer)

        GLES30.glDrawElements(GLES30.GL_TRIANGLES, indexBufferCount, GLES30.GL_UNSIGNED_INT, indexBuffer)


        GLES30.glDisableVertexAttribArray(mPositionHandle)
        GLES30.glDisableVertexAttribArray(mUVHandle)

        // Unit 0 is left with no texture bound after the draw.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
    }

    fun bindBlobShadowTex(tex: Int, offset1: Boolean) {

        val uniformLocationOffset = GLES30.glGetUniformLocation(mProgram, "_Offset")

        // sample offset along X or Y
        if (offset1) {
            GLES30.glUniform2f(uniformLocationOffset, 0.00390625f, 0f)
        } else {
            GLES30.glUniform2f(uniformLocationOffset, 0f, 0.00390625f)

        }
        val uniformLocationMainTex = GLES30.glGetUniformLocation(mProgram, "_MainTex")
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, tex)
        GLES30.glUniform1i(uniformLocationMainTex, 0)

    }
}
