/*
 * Draws a translucent box reticle with OpenGL ES. The constructor builds eight corner vertices, 36
 * triangle indices and both shader sources, and makes no GL calls. Each draw call grows the scale
 * from zero toward full size, builds projection × view × model from the given position and
 * quaternion, builds the program on first use, and draws indexed triangles from client-side
 * buffers. Callers set cubeReticleState and productLoaded between draws to pick the look. When
 * productLoaded is false, draw still advances the scale animation but draws nothing.
 */
package com.branotor.cloud.rendering

import android.opengl.GLES30
import android.opengl.Matrix
import com.branotor.cloud.logging.MXTLogging
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer

/**
 * @brief responsible for rendering a 3D position indicator during AR placement operations.
 * This class handles the cube reticle's visual appearance, animation, and positioning.
 *
 * @property {Vec3} boundscenter Center position of the reticle's bounding volume
 * @property {Vec3} boundsextents Dimensions of the reticle's bounding volume
 * @property {Boolean} productLoaded Loading state of the AR product
 * @property {ReticleState} cubeReticleState Current state of the reticle(PlaneNotFound/PlaneFound/ProductRevealed)
 * @property {Vec3} center Current center position of the reticle
 * @property {Vec3} extents Current dimensions of the reticle
 */

class MXTCubeReticle(
    var boundscenter: Vec3,
    var boundsextents: Vec3
) {
    private var sPositionHandle: Int = 0
    private var sColorHandle: Int = 0
    private var sProgram = 0

    /**
     * Only PlaneFound is tested in draw, and only together with productLoaded; PlaneNotFound and
     * ProductRevealed both fall into the single-colour branch.
     */
    enum class ReticleState { PlaneFound, PlaneNotFound, ProductRevealed }
    var productLoaded = false
    internal var cubeReticleState : ReticleState = ReticleState.PlaneNotFound

    private var vertexBuffer: FloatBuffer
    private var indexBuffer : IntBuffer

    internal var vertices: FloatArray

    private var vertexShaderCode: String
    private var fragmentShaderCode: String

    private var rotatedAngle = 0f

    /**
     * Each face is two triangles of six consecutive indices. Vertices 0–3 lie at minimum z and 4–7
     * at maximum z. Face order here must match the order of the colors rows, because draw pairs
     * face n with colors[n].
     */
    internal var indices : IntArray = intArrayOf(
        0, 1, 2, 0, 2, 3,  // FRONT
        4, 7, 6, 4, 6, 5,  // BACK
        4, 0, 3, 4, 3, 7,  // LEFT
        2, 1, 5, 2, 5, 6,  // RIGHT
        3, 2, 6, 3, 6, 7,  // TOP
        0, 5, 1, 0, 4, 5 // BOTTOM
    )

    val alphaValue = 0.6f

    /**
     * The colour used in the single-colour branch, where the whole cube is drawn at alpha 0.45.
     */
    private val vertexcolor =
        floatArrayOf(1.0f, 1.0f, 1.0f, 0.45f)

    /**
     * One RGBA row per face in the same order as indices: five white faces, then a faint black
     * bottom.
     */
    val colors = arrayOf(
        floatArrayOf(1.0f,1.0f, 1.0f, alphaValue),
        floatArrayOf(1.0f,1.0f, 1.0f, alphaValue),
        floatArrayOf(1.0f,1.0f, 1.0f, alphaValue),
        floatArrayOf(1.0f,1.0f, 1.0f, alphaValue),
        floatArrayOf(1.0f,1.0f, 1.0f, alphaValue),
        floatArrayOf(0.0f,0.0f, 0.0f, 0.1f)
    )

    internal var center: Vec3 = Vec3(0.0.toFloat())
    internal var extents: Vec3 = Vec3(0.0.toFloat())

    fun getCenter(): Vec3 = center

    fun getExtents(): Vec3 = extents

    /**
     * Extents are treated as full edge lengths and halved around the centre. For example, centre
     * (0,0,0) with extents (2,2,2) gives corners at ±1. The vertices are fixed here, so later
     * changes to boundscenter or boundsextents do not move the geometry.
     */
    init {
        //vertices
        vertices = floatArrayOf(
            boundscenter.x - boundsextents.x / 2 ,
            boundscenter.y - boundsextents.y / 2,
            boundscenter.z - boundsextents.z / 2 ,
            boundscenter.x + boundsextents.x / 2 ,
            boundscenter.y -boundsextents.y / 2,
            boundscenter.z  - boundsextents.z / 2 ,
            boundscenter.x + boundsextents.x / 2 ,
            boundscenter.y + boundsextents.y / 2,
            boundscenter.z - boundsextents.z / 2 ,
            boundscenter.x - boundsextents.x / 2 ,
            boundscenter.y + boundsextents.y / 2,
            boundscenter.z - boundsextents.z / 2 ,
            boundscenter.x  - boundsextents.x / 2,
            boundscenter.y - boundsextents.y / 2,
            boundscenter.z + boundsextents.z / 2 ,
            boundscenter.x + boundsextents.x / 2 ,
            boundscenter.y - boundsextents.y / 2,
            boundscenter.z + boundsextents.z / 2 ,
            boundscenter.x + boundsextents.x / 2 ,
            boundscenter.y + boundsextents.y / 2,
            boundscenter.z  + boundsextents.z / 2 ,
            boundscenter.x - boundsextents.x / 2 ,
            boundscenter.y + boundsextents.y / 2,
            boundscenter.z + boundsextents.z / 2 )
        center = Vec3(boundscenter)
        extents = Vec3(boundsextents)

        //allocate memory for vertices
        var bufferVertices = ByteBuffer.allocateDirect(vertices.size * 4)
        bufferVertices.order(ByteOrder.nativeOrder())
        var vertexarraysize = vertices.size
        vertexBuffer = bufferVertices.asFloatBuffer()
        vertexBuffer.put(vertices)
        // The buffer is rewound after put so GL starts reading at the first vertex.
        vertexBuffer.position(0)

        //allocate memory of indices
        var bufferIndices = ByteBuffer.allocateDirect(indices.size * 4)
        bufferIndices.order(ByteOrder.nativeOrder())
        indexBuffer = bufferIndices.asIntBuffer()
        indexBuffer.put(indices)
        indexBuffer.position(0)

        // a_Position is fed three components, so w takes its default of 1 and the MVP matrix
        // translates it.
        vertexShaderCode =
            "uniform mat4 u_MVPMatrix;\n" +
                    "attribute vec4 a_Position;\n" +
                    "void main() {\n" +
                    "    gl_Position = u_MVPMatrix * a_Position;\n" +
                    "}"

        fragmentShaderCode =
            "precision mediump float;\n" +
                    "uniform vec4 vColor;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = vColor;\n" +
                    "}"

    }

    /**
     * Both shaders are compiled before the program is created, attached and linked. Compile and
     * link results are not queried.
     */
    private fun LoadShaders() {
        val vertexShader: Int = loadShader(GLES30.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShader: Int = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderCode)

        sProgram = GLES30.glCreateProgram()
        GLES30.glAttachShader(sProgram, vertexShader)
        GLES30.glAttachShader(sProgram, fragmentShader)
        GLES30.glLinkProgram(sProgram)
    }

    private fun loadShader(type: Int, shaderCode: String): Int {
        val shader: Int = GLES30.glCreateShader(type)

        GLES30.glShaderSource(shader, shaderCode)
        GLES30.glCompileShader(shader)

        return shader
    }

    /**
     * The scales start at zero so the reticle grows in from nothing on the first draws.
     */
    private var scaleX : Float = 0f
    private var scaleY: Float = 0f
    private var scaleZ: Float = 0f

    /**
     * Once this is set to true, nothing in this class clears it, so the grow animation runs only
     * once.
     */
    private var doneAnimating = false

    // methods to draw the Indicator
    internal fun draw(position: Vec3, rotation: Quat, viewmtx: FloatArray, projmtx: FloatArray) {

        MXTLogging.ALLOWLOGGING = true

        if (doneAnimating == false) {
            // Each frame adds 0.06 per axis. Counting plain 0.06 steps, 16 frames reach 0.96 and
            // the 17th reaches 1.02, which passes the ≥ 1 check.
            scaleY = ParticleUtils.round(scaleY,2) + 0.06f
            scaleX = ParticleUtils.round(scaleX,2) + 0.06f
            scaleZ = ParticleUtils.round(scaleZ,2) + 0.06f

            if( ParticleUtils.round(scaleX,2) >= 1 &&  ParticleUtils.round(scaleY,2) >= 1 &&  ParticleUtils.round(scaleZ,2) >= 1){
                doneAnimating = true
            }
        }

        // Compose the ModelViewProjection Matrix
        val viewmatrix = FloatArray(16)
        val vpMatrix = FloatArray(16)
        val modelmatrix = FloatArray(16)

        val reticlematrix: Mat4 = Mat4(1.0)
        val rotationMatrix = rotation.toMat4()
        val translationMatrix = glm.translate(reticlematrix, position)
        val rotarr = rotationMatrix.array
        val translatearr = translationMatrix.array

        Matrix.rotateM(modelmatrix, 0, rotatedAngle, 0f, 1f, 0f)
        // The result is translate × rotate, which overwrites everything that rotateM wrote into
        // modelmatrix.
        Matrix.multiplyMM(modelmatrix, 0, translatearr, 0, rotarr, 0)
        // Scaling is about the model origin after rotation, and the negative x factor mirrors the
        // box across its local x axis.
        Matrix.scaleM(modelmatrix, 0, (-scaleX), scaleY, scaleZ)

        // Despite its name, viewmatrix holds view × model; the next line turns it into projection
        // × view × model.
        Matrix.multiplyMM(viewmatrix, 0, viewmtx, 0, modelmatrix, 0)
        Matrix.multiplyMM(vpMatrix, 0, projmtx, 0, viewmatrix, 0)

        // The program is built the first time draw runs, so a GL context must be current. Once
        // glCreateProgram returns a nonzero id, later calls reuse it.
        if(sProgram == 0){
            LoadShaders()
        }

        GLES30.glUseProgram(this.sProgram)

        sPositionHandle = GLES30.glGetAttribLocation(this.sProgram, "a_Position")

        GLES30.glEnableVertexAttribArray(sPositionHandle)
        // The stride is 12 bytes, so positions are tightly packed xyz floats read from
        // vertexBuffer.
        GLES30.glVertexAttribPointer(sPositionHandle, 3, GLES30.GL_FLOAT, false, 12, vertexBuffer)

        // This branch draws face by face so each face can take its own colour uniform.
        if ((cubeReticleState == ReticleState.PlaneFound) && productLoaded) {
            sColorHandle = GLES30.glGetUniformLocation(sProgram, "vColor")

            var mvpMatrixHandle = GLES30.glGetUniformLocation(sProgram, "u_MVPMatrix")

            GLES30.glUniformMatrix4fv(
                mvpMatrixHandle, 1, false,
                vpMatrix, 0
            )

            // Draw each face with its own color
            for (index in 0..5) {
                GLES30.glUniform4fv(sColorHandle, 1, colors[index], 0)

                // Setting the position moves where glDrawElements starts reading indices. For
                // example, index 5 starts at 30, which selects the bottom face.
                indexBuffer.position(index * 6)
                // Depth testing is turned off so every translucent face blends no matter the draw
                // order. Culling is turned off so faces are drawn from both sides.
                GLES30.glDisable(GLES30.GL_CULL_FACE)
                GLES30.glDisable(GLES30.GL_DEPTH_TEST)
                GLES30.glEnable(GLES30.GL_BLEND)
                GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
                GLES30.glDrawElements(
                    GLES30.GL_TRIANGLES, 6, GLES30.GL_UNSIGNED_INT,
                    indexBuffer
                )
                // Depth testing and blending are restored after each face, but face culling stays
                // disabled after draw returns.
                GLES30.glEnable(GLES30.GL_DEPTH_TEST)
                GLES30.glDisable(GLES30.GL_BLEND)
            }
        } else if (productLoaded) {

            sColorHandle = GLES30.glGetUniformLocation(sProgram, "vColor")

            GLES30.glUniform4fv(sColorHandle, 1, vertexcolor, 0)
            var mvpMatrixHandle = GLES30.glGetUniformLocation(sProgram, "u_MVPMatrix")
            GLES30.glUniformMatrix4fv(mvpMatrixHandle, 1, false, vpMatrix, 0)
            GLES30.glDisable(GLES30.GL_CULL_FACE)
            GLES30.glDisable(GLES30.GL_DEPTH_TEST)
            GLES30.glEnable(GLES30.GL_BLEND)
            GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
            // The position is reset to zero because the per-face branch can leave it at 30 from an
            // earlier frame, and this draw needs all 36 indices.
            indexBuffer.position(0)
            GLES30.glDrawElements(
                GLES30.GL_TRIANGLES,
                indices.size,
                GLES30.GL_UNSIGNED_INT,
                indexBuffer
            )
            GLES30.glEnable(GLES30.GL_DEPTH_TEST)
            GLES30.glDisable(GLES30.GL_BLEND)
        }

        // Disable the vertex position array
        GLES30.glDisableVertexAttribArray(sPositionHandle)
    }
}
