/*
 * Builds a box mesh from a center and full-size extents and draws it as a translucent,
 * single-colored solid with OpenGL ES 3.0. The init block computes the eight corners and copies
 * them and the shared 36-entry index list into native-order direct buffers. draw combines
 * translate, rotate and x-mirrored scale into one matrix, then applies the caller's view and
 * projection. It builds the shader program on its first call, so it must run on a thread with a
 * current GL context. GetTransformedTriangle applies the same mirrored transform on the CPU, so
 * its triangles match what draw puts on screen.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import android.opengl.Matrix
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

class MXTBoundingBox(boundscenter: Vec3, boundsextents: Vec3)
{
    /**
     * RGBA color sent to the vColor uniform; with blending on, the 0.25 alpha makes the box
     * see-through.
     */
    private val vertexcolor = floatArrayOf(0.23671874f, 0.76953125f, 0.22265625f, 0.25f )
    private var sPositionHandle = 0
    private var sColorHandle = 0
    /**
     * Stays 0 until the first draw links the program; draw checks for 0 so shaders are compiled
     * only once per instance.
     */
    private var sProgram = 0
        /**
         * Eight corners stored as x, y, z triples (24 floats), set by init and indexed through
         * BoundingBoxMeshTriangles.
         */
        internal var BoundingBoxMeshvertices = floatArrayOf()
    private var vertexBuffer: FloatBuffer
    private var indexBuffer: IntBuffer
    private var vertexShaderCode: String
    private var fragmentShaderCode: String
    /**
     * Copies of the constructor values; extents is the full box size, so each corner lies
     * extents/2 from center on every axis.
     */
    internal var center: Vec3
    internal var extents: Vec3

    fun getCenter(): Vec3
    {
        return center
    }

    fun getExtents(): Vec3
    {
        return extents
    }

    /**
     * Compiles both sources held by init, then attaches them and links the result into sProgram;
     * only draw calls this.
     */
    private fun LoadShaders()
    {
        val vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderCode)

        // create empty OpenGL ES Program
        sProgram = GLES30.glCreateProgram().also {

            // add the vertex shader to program
            GLES30.glAttachShader(it, vertexShader)

            // add the fragment shader to program
            GLES30.glAttachShader(it, fragmentShader)

            // creates OpenGL ES program executables
            GLES30.glLinkProgram(it)
        }
    }
    private fun loadShader(type: Int, shaderCode: String): Int
    {

        // create a vertex shader type (GLES30.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES30.GL_FRAGMENT_SHADER)
        return GLES30.glCreateShader(type).also { shader ->

            // add the source code to the shader and compile it
            GLES30.glShaderSource(shader, shaderCode)
            GLES30.glCompileShader(shader)
        }
    }
    /**
     * Index picks one of the 12 triangles (0..11); a larger value runs past the index array and
     * throws. Index 0 reads corners 0, 1, 2, i.e. vertices[0..2], [3..5] and [6..8].
     */
    internal fun GetTransformedTriangle(Index: Int, localPosition: Vec3, localRotation: Quat, localScale: Vec3): Array<Vec3>
    {
        val triangle = arrayOf(Vec3(), Vec3(), Vec3())
        val vertices = BoundingBoxMeshvertices
        val triangles = BoundingBoxMeshTriangles
        val V0 = Vec3(vertices[triangles[Index*3  ]*3  ], vertices[triangles[Index*3  ]*3+1], vertices[triangles[Index*3  ]*3+2])
        val V1 = Vec3(vertices[triangles[Index*3+1]*3  ], vertices[triangles[Index*3+1]*3+1], vertices[triangles[Index*3+1]*3+2])
        val V2 = Vec3(vertices[triangles[Index*3+2]*3  ], vertices[triangles[Index*3+2]*3+1], vertices[triangles[Index*3+2]*3+2])
        // Scales with x negated, rotates, then translates, the same order as draw's model matrix.
        // Example: scale (2,1,1) sends x = -0.5 to -0.5 * -2 = 1 before rotation.
        val P0 = localPosition + localRotation * (V0*(localScale*(Vec3(-1F, 1F, 1F))))
        val P1 = localPosition + localRotation * (V1*(localScale*(Vec3(-1F, 1F, 1F))))
        val P2 = localPosition + localRotation * (V2*(localScale*(Vec3(-1F, 1F, 1F))))
        triangle[0] = P0
        triangle[1] = P1
        triangle[2] = P2
        return triangle
    }
    internal fun draw(position: Vec3, rotation: Quat, scale: Vec3, viewmtx: FloatArray, projmtx: FloatArray)
    {
        val modelViewMatrix = FloatArray(16)
        val modelViewProjectionMatrix = FloatArray(16)
        val modelMatrix = FloatArray(16)
        val m = Mat4(1.0)
        val lr = rotation.toMat4()
        val lp = glm.translate(m, position)
        // Negating x mirrors the box the same way GetTransformedTriangle does.
        val lss = glm.scale(m, Vec3(-scale.x, scale.y, scale.z))
        Matrix.multiplyMM(modelMatrix, 0, lr.array, 0, lss.array, 0)
        // Gives model = translate * rotate * scale; copyOf is needed because multiplyMM's output
        // must not share an array with one of its inputs.
        Matrix.multiplyMM(modelMatrix, 0, lp.array, 0, modelMatrix.copyOf(), 0)
        Matrix.multiplyMM(modelViewMatrix, 0, viewmtx, 0, modelMatrix, 0)
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, projmtx, 0, modelViewMatrix, 0)
        // Lazy build: the first draw compiles and links, and later calls reuse sProgram.
        if (sProgram == 0)
        {
            LoadShaders()
        }
        GLES30.glUseProgram(sProgram)
        val positionHandle = GLES30.glGetAttribLocation(sProgram, "a_Position")
        GLES30.glEnableVertexAttribArray(positionHandle)
        // Stride 12 is three 4-byte floats per corner, matching the layout built in init.
        GLES30.glVertexAttribPointer(positionHandle, 3, GLES30.GL_FLOAT, false, 12, vertexBuffer)
        val colorHandle = GLES30.glGetUniformLocation(sProgram, "vColor")
        GLES30.glUniform4fv(colorHandle, 1, vertexcolor, 0)
        sColorHandle = colorHandle
        val MatrixHandle = GLES30.glGetUniformLocation(sProgram, "u_MVPMatrix")
        GLES30.glUniformMatrix4fv(MatrixHandle, 1, false, modelViewProjectionMatrix, 0)
        // Culling is off so inside faces show through the translucent box, and depth test is off
        // so the box is never hidden by geometry in front of it.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, BoundingBoxMeshTriangles.size, GLES30.GL_UNSIGNED_INT, indexBuffer)
        // Depth test and blending are reset after the draw; cull face is left disabled.
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDisable(GLES30.GL_BLEND)
        GLES30.glDisableVertexAttribArray(positionHandle)
        sPositionHandle = positionHandle
    }
    companion object
    {
        // Two triangles for each of the six faces, indexing the eight corners; one array shared by
        // every instance.
        internal var BoundingBoxMeshTriangles = intArrayOf (0, 1, 2, 0, 2, 3, 4, 7, 6, 4, 6, 5, 4, 0, 3, 4, 3, 7, 2, 1, 5, 2, 5, 6, 3, 2, 6, 3, 6, 7, 0, 5, 1, 0, 4, 5)
    }

    init
    {
        // Corners 0-3 go around the face at minimum z as (-x,-y), (+x,-y), (+x,+y), (-x,+y);
        // corners 4-7 repeat this at maximum z. Center (0,0,0) and extents (2,2,2) put corner 6 at
        // (1,1,1).
        BoundingBoxMeshvertices = floatArrayOf (
            -boundsextents.x/2 + boundscenter.x,
            -boundsextents.y/2 + boundscenter.y,
            -boundsextents.z/2 + boundscenter.z,
            boundsextents.x/2 + boundscenter.x, 
            -boundsextents.y/2 + boundscenter.y, 
            -boundsextents.z/2 + boundscenter.z, 
            boundsextents.x/2 + boundscenter.x, 
            boundsextents.y/2 + boundscenter.y, 
            -boundsextents.z/2 + boundscenter.z,
            -boundsextents.x/2 + boundscenter.x, 
            boundsextents.y/2 + boundscenter.y, 
            -boundsextents.z/2 + boundscenter.z,
            -boundsextents.x/2 + boundscenter.x, 
            -boundsextents.y/2 + boundscenter.y,
            boundsextents.z/2 + boundscenter.z,
            boundsextents.x/2 + boundscenter.x, 
            -boundsextents.y/2 + boundscenter.y, 
            boundsextents.z/2 + boundscenter.z, 
            boundsextents.x/2 + boundscenter.x, 
            boundsextents.y/2 + boundscenter.y, 
            boundsextents.z/2 + boundscenter.z, 
            -boundsextents.x/2 + boundscenter.x, 
            boundsextents.y/2 + boundscenter.y, 
            boundsextents.z/2 + boundscenter.z
        )
        center = Vec3(boundscenter)
        extents = Vec3(boundsextents)
        // Four bytes per float; GL reads from a direct buffer in native byte order, and
        // position(0) makes it start at the first corner.
        val bb: ByteBuffer = ByteBuffer.allocateDirect(BoundingBoxMeshvertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        val vb: FloatBuffer = bb.asFloatBuffer()
        vb.put (BoundingBoxMeshvertices)
        vb.position(0)
        vertexBuffer = vb
        val ibb: ByteBuffer = ByteBuffer.allocateDirect(BoundingBoxMeshTriangles.size * 4)
        ibb.order(ByteOrder.nativeOrder())
        val ib: IntBuffer = ibb.asIntBuffer()
        ib.put (BoundingBoxMeshTriangles)
        ib.position(0)
        indexBuffer = ib
        // Multiplies each corner by the MVP uniform; the fragment shader fills every pixel with
        // the single vColor.
        vertexShaderCode = "uniform mat4 u_MVPMatrix;" +
                "attribute vec4 a_Position;" +
                "void main() {" +
                "  gl_Position = u_MVPMatrix * a_Position;" +
                "}"
        fragmentShaderCode =  "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}"
    }
}
