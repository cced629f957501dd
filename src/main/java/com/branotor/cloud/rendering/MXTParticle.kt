package com.branotor.cloud.rendering

import android.content.Context
import android.opengl.GLES30
import android.opengl.Matrix
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.cos
import kotlin.math.sin

/**
 * A flat disc of size `radius` in the local XY plane, drawn with its own GL program. It rises from
 * a random start height until it reaches maxY, then reports to the listener. Construct it only on
 * a thread with a current GL context, since init compiles shaders and links a program.
 */
class MXTParticle
/**
 *
 * Constructor initializes the particle vertices, vertex buffers, and the shaders.
 *
 * @param context     The Context in which to create the particle.
 * @param positionOffset The X,Y, and Z offset from the parent that this particle will be rendered at
 */
(
    val radius: Float = 1.0f,
    val index: Int,
    val context: Context,
    val positionOffset: Vec3,
	var listener: ParticleListener? = null
) {
    private val COORDS_PER_VERTEX = 3
    val resolution: Int = 2
    // 36 floats (12 vertices) are written per angle step
    val total = (resolution + 90) / resolution * 36
    // With resolution 2 there are (2 + 90) / 2 = 46 angle steps (0 to 90 degrees). At 36 floats
    // each that is 1656 floats, which setUpVertices fills exactly. Resolution must divide 90
    // evenly. With 4, the size is 23 steps but the loop runs 24 and overflows the array.
    private val vertices = FloatArray(total)

    // RGBA; the last component is alpha.
    private var color = floatArrayOf(0.5686f, 0.8509f, 0.8941f, 0.75f)

    private var mProgram: Int
    private var mPositionHandle: Int = 0
    private var mColorHandle: Int = 0
    private var mMVPMatrixHandle: Int = 0

    private var vertexBuffer: FloatBuffer? = null
    private var vertexCount = 0

    var lifeExpired = false

    // bytes per vertex (4 bytes per float)
    private val vertexStride = COORDS_PER_VERTEX * 4

    // Current rise above positionOffset. maxY and randMax are replaced in init, where randMax of 7
    // or 8 gives a maxY of 0.7 or 0.8.
    var yPos: Float = 0.0f
    var maxY: Float = 0.7f
    var randMax: Int = (7..8).random()

    /**
     *
     * Describes the states the particles can be in. Animate is when a particle is rising from party
     * popper. Static is when a particle is resting on the product
     */
    enum class ParticleState {
        ANIMATE,
        STATIC
    }

    // Each step writes four triangles that share the origin as their middle vertex. Each one runs
    // from an axis point (±radius, 0, 0) to the point at that step's angle, mirrored into the four
    // quadrants. Together the steps fill a disc with z always 0. The first step, at angle 0, gives
    // zero-area triangles.
    private fun setUpVertices() {
        var vertexIndex = 0
        for (latitude in 0 until resolution + 90 step resolution) {
            // Degrees to radians: latitude 90 gives PI / 2.
            val angle = (latitude / 180.0 * Math.PI).toFloat()
            val x = radius * cos(angle.toDouble()).toFloat()
            val y = radius * sin(angle.toDouble()).toFloat()

            val x0 = -radius
            val y0 = -x
            val z1 = -y

            vertices[vertexIndex++] = radius
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = x
            vertices[vertexIndex++] = y
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = x0
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = y0
            vertices[vertexIndex++] = y
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = x0
            vertices[vertexIndex++] = -0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = y0
            vertices[vertexIndex++] = z1
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = radius
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f
            vertices[vertexIndex++] = 0.0f

            vertices[vertexIndex++] = x
            vertices[vertexIndex++] = z1
            vertices[vertexIndex++] = 0.0f
        }

    }

    init {
        setUpVertices()

        val vertexShader =
            ShaderUtil.loadGLShader("MXTParticle $index", context,
                GLES30.GL_VERTEX_SHADER, "shaders/particle_vertex_shader.glsl")
        val fragShader =
            ShaderUtil.loadGLShader("MXTParticle $index", context,
                GLES30.GL_FRAGMENT_SHADER, "shaders/particle_fragment_shader.glsl")

        // glVertexAttribPointer reads client memory from a direct, native-order buffer (4 bytes
        // per float). position(0) rewinds after put so drawing starts at the first vertex.
        val bb = ByteBuffer.allocateDirect(vertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        vertexBuffer = bb.asFloatBuffer()
        vertexBuffer?.put(vertices)
        vertexBuffer?.position(0)

        // 1656 / 3 = 552 vertices, which is 184 triangles.
        vertexCount = vertices.size / COORDS_PER_VERTEX

        mProgram = GLES30.glCreateProgram()             // create empty OpenGL ES Program
        GLES30.glAttachShader(mProgram, vertexShader)   // add the vertex shader to program
        GLES30.glAttachShader(mProgram, fragShader)     // add the fragment shader to program
        GLES30.glLinkProgram(mProgram)                  // create OpenGL ES program executables

        // The start is -0.1, 0 or 0.1 and the ceiling 0.7 or 0.8, so particles do not rise in
        // step.
        yPos = (-1..1).random() * 0.1f
        maxY = randMax * 0.1f
    }

    /**
     *
     * Draws the particle to be rendered on the product
     *
     * @param parentPosition     The Vec3 position of the particle's parent
     * @param rotation           The Quat rotation of the particle's parent
     * @param projectionMatrix   The FloatArray projection matrix
     * @param viewMatrix       The FloatArray view matrix
     * @param isFromParticleSelection dictates whether a particle should be animating or static
     */
    fun draw(
        parentPosition: Vec3,
        rotation: Quat,
        projectionMatrix: FloatArray,
        viewMatrix: FloatArray,
        isFromParticleSelection: Boolean,
		node: MXTNode? = null
    ) {
        // Each call with the flag raises yPos by 0.03. Once it reaches maxY, STATIC resets yPos to
        // 0, marks the life expired and calls the listener. After that ANIMATE leaves yPos at 0,
        // so the listener fires only once until lifeExpired is cleared. Rising from 0 to 0.7 takes
        // about 24 draws.
        if (isFromParticleSelection) {
            this.setState(ParticleState.ANIMATE)
            if (yPos >= maxY) {
				this.setState(ParticleState.STATIC, node)
            }
        }

        val particleMVP = FloatArray(16)
        val particleMV = FloatArray(16)
        val modelMatrix = FloatArray(16)

        val mModelMatrix1 = Mat4(1.0)
        val quatModelMatrix = rotation.toMat4()//quaternion to matrix

        // The rise is applied only while animating.
        val position = if (isFromParticleSelection) {
            Vec3(positionOffset.x.toFloat(), positionOffset.y.toFloat() + yPos, positionOffset.z.toFloat())
        } else {
            Vec3(positionOffset.x.toFloat(), positionOffset.y.toFloat(), positionOffset.z.toFloat())
        }

        // The offset is added to the parent position in world space, so it is not turned by
        // rotation.
        val mPosMatrix = glm.translate(mModelMatrix1, parentPosition + position)

        // Model = translation * rotation: the disc turns about its own centre first, then moves
        // into place.
        Matrix.multiplyMM(particleMV, 0, quatModelMatrix.array, 0, mModelMatrix1.array, 0)
        Matrix.multiplyMM(modelMatrix, 0, mPosMatrix.array, 0, particleMV, 0)

        Matrix.multiplyMM(particleMV, 0, viewMatrix, 0, modelMatrix, 0)
        // MVP = projection * view * model.
        Matrix.multiplyMM(particleMVP, 0, projectionMatrix, 0, particleMV, 0)

        /*************** DRAW ************/
        GLES30.glUseProgram(mProgram)

        mPositionHandle = GLES30.glGetAttribLocation(mProgram, "vPosition")
        mMVPMatrixHandle = GLES30.glGetUniformLocation(mProgram, "uMVPMatrix");

        // Enable a handle to the triangle vertices
        GLES30.glEnableVertexAttribArray(mPositionHandle)
        // Prepare the triangle coordinate data
        GLES30.glVertexAttribPointer(
            mPositionHandle, COORDS_PER_VERTEX,
            GLES30.GL_FLOAT, false,
            vertexStride, vertexBuffer
        )

        /* Get Fragment Uniform Locations */
        mColorHandle = GLES30.glGetUniformLocation(mProgram, "vColor")
        // Set color for drawing the triangle
        GLES30.glUniform4fv(mColorHandle, 1, color, 0)

        /** Set the model view projection matrix here
         *  get a handle to the particle shader's uMVPMatrix member
         */
        GLES30.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, particleMVP, 0)

        // An expired particle still binds its program and uniforms but draws nothing, so it stays
        // invisible until lifeExpired is reset.
        if(!lifeExpired)
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount)
    }

    /**
     *
     * Sets the particle's state to animate or static
     *
     * @param particleState    The state the particle should be in
     */
    fun setState(particleState: ParticleState, node: MXTNode? = null) {

        when(particleState){
            // STATIC always notifies the listener, even for a particle that is already expired.
            ParticleState.STATIC -> {
                yPos = 0f
                lifeExpired = true
                listener?.didFinish(this, node)
            }
            ParticleState.ANIMATE -> {
                // Once expired, ANIMATE leaves yPos unchanged.
                if(!lifeExpired)
                    yPos = ParticleUtils.round(yPos, 2) + 0.03f
            }
        }
    }

    interface ParticleListener{
		fun didFinish(particle: MXTParticle, node: MXTNode?)
    }
}
