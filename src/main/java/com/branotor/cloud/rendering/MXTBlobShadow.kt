package com.branotor.cloud.rendering

import android.content.Context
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

class MXTBlobShadow {
    private var vertexBuffer: FloatBuffer
    private var uvBuffer: FloatBuffer
    private var indexBuffer: IntBuffer
    private var frameBufferIndex = 0

    private var extents: Vec3 = Vec3(1.0f, 1.0f, 1.0f)

    // Quads are not accepted by gl draw
    // So create an index array and draw with Triangles
    private var vertices = floatArrayOf(.5f, 0f, .5f,
            -.5f, 0f, .5f,
            -.5f, 0f, -.5f,
            .5f, 0f, -.5f)

    /**
     * Each vertex takes two entries here. Vertex 0 at (.5, .5) maps to UV (1, 1).
     */
    private var uvs = floatArrayOf(1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f)

    /**
     * These indices form two triangles, 0-3-2 and 0-2-1, and together they cover the whole quad.
     */
    private val indices = intArrayOf(0, 3, 2, 0, 2, 1)

    /**
     * This count must equal indices.size.
     */
    private val indexBufferCount = 6

    private val vertexStride = 3 * 4 // 3 floats of 4 bytes per vertex
    private val uvStride = 2 * 4; // 2 floats of 4 bytes per uv

    private var mPositionHandle = 0
    private var mUVHandle = 0
    private var mMMatrixHandle = 0
    private var mVPMatrixHandle = 0

    private var frameBufferDepth: IntArray = IntArray(1)

    init {
        // initialize byte buffer for the draw list
        // Vertex Buffer
        var bb: ByteBuffer = ByteBuffer.allocateDirect(
                // (number of coordinate values * 4 bytes per float)
                vertices.size * 4)
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder())

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer()
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(vertices)
        // set the buffer to read the first coordinate
        vertexBuffer.position(0)
        // UV Buffer
        var bu: ByteBuffer = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                uvs.size * 4)
        // GL reads the direct buffer's raw bytes, so native byte order is required.
        bu.order(ByteOrder.nativeOrder())
        uvBuffer = bu.asFloatBuffer()
        uvBuffer.put(uvs)
        // The put call advanced the position, and GL reads from the current position, so it must
        // be reset to 0.
        uvBuffer.position(0)
        // Index Buffer
        var bi: ByteBuffer = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per int)
                indices.size * 4)
        bi.order(ByteOrder.nativeOrder())
        indexBuffer = bi.asIntBuffer()
        indexBuffer.put(indices)
        indexBuffer.position(0)
    }

    fun ProcessShadow(node : MXTNode, childNode : MXTNode, index: Int) {
        // if no nodes have been added to the scene then don't do any of this
        if (node.children.isEmpty()) return

        var frameBufferIndex = index
        // Indices past the last slot share slot 31, so index 40 overwrites whatever shadow index
        // 31 produced. Negative indices are not clamped.
        if (index >= MAX_NUM_SHADOWS) {
            frameBufferIndex = MAX_NUM_SHADOWS - 1
        }
        try {
            // Render reads this field, so it must follow the ProcessShadow call for the same slot
            // on this instance.
            this.frameBufferIndex = frameBufferIndex

            // Copies are taken before the child is moved so the exact pose can be restored after
            // the capture.
            val originalPosition = Vec3(childNode.localPosition)
            val originalRotation = Quat(childNode.localRotation)

            val playerPosition = Vec3(childNode.modelSpaceBoundsCenter)

            //bind frame buffer
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferObject[this.frameBufferIndex])
            //set viewport to same resolution of texture to render to
            GLES30.glViewport(0, 0, BLOBRESOLUTION, BLOBRESOLUTION)
            //make sure everything is cleared
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)
            GLES30.glDepthMask(true)
            var projmtxArray = FloatArray(16)
            // Orthographic projection covering the shadow extents
            Matrix.orthoM(projmtxArray, 0, -extents.x / 2f, extents.x / 2f, -extents.z / 2f, extents.z / 2f, .01f, 50f)
            var viewmtxArray = FloatArray(16)
            // The camera sits 10 units above the bounds center and looks straight down. With near
            // .01 and far 50, geometry between y = 9.99 and y = -40 is captured, and -Z is the
            // image's up direction.
            Matrix.setLookAtM(viewmtxArray, 0,playerPosition.x, 10f, playerPosition.z,playerPosition.x, 0f, playerPosition.z, 0f, 0f, -1f)

            var modelmtxArray = FloatArray(16)
            Matrix.setIdentityM(modelmtxArray, 0)

            //Hide Player
            childNode.localPosition = Vec3()
            childNode.localRotation = Quat()
        		
            // Draw the scene with unlit shader.
            node.DrawNodeWithReplacementShader(Vec3(), Vec3(), Quat(), Vec3(1.0f, 1.0f, 1.0f), viewmtxArray, projmtxArray, 0f, null)
            // Overwrite
            node.DrawNodeWithReplacementShader(Vec3(), Vec3(), Quat(), Vec3(1.0f, 1.0f, 1.0f), viewmtxArray, projmtxArray, 1f, null)

            //undo player changes
            childNode.localPosition = originalPosition
            childNode.localRotation = originalRotation

            GLES30.glUseProgram(0)

            //change render target to texture designated for blur pass
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, blurTextures[this.frameBufferIndex], 0)
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)
            // render the blurred texture
            screenQuad.mProgram = mBlurProgram
            // Sampling a texture while it is also the render target is a feedback loop, so the
            // blur is written into a separate blurTextures entry and then drawn back into the slot
            // texture.
            screenQuad.Draw(frameBufferTextures[this.frameBufferIndex][0], true)
            // The blur pass temporarily replaced this framebuffer's color attachment, so the slot
            // texture must be reattached here; Render samples frameBufferTextures, not
            // blurTextures.
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, frameBufferTextures[this.frameBufferIndex][0], 0)
            GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)
            screenQuad.Draw(blurTextures[this.frameBufferIndex], false)
            // The viewport is left at BLOBRESOLUTION, so the caller must set its own viewport
            // before drawing to the screen.
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)

        } catch (ex: Exception) {
            val msg = ex.message ?: ex.toString()
            MXTLogging.WrappedErrorLogPrintln(msg)
        }
    }

    fun Render(campos:Vec3, position: Vec3, rotation: Quat, scale: Vec3, viewmtx: FloatArray, projmtx: FloatArray, lightIntensity: Float) {
        // These are aliases, not copies, of the caller's arrays.
        var viewmtxArray = viewmtx;
        var projmtxArray = projmtx;
          var modelmtxArray = FloatArray(16);
        var vpmtxArray = FloatArray(16);

        var modelmtx1 = Mat4(1.0)
        Matrix.setIdentityM(modelmtxArray, 0);
        var rotmtx : Mat4 = rotation.toMat4()

        var modelmtx = glm.translate(modelmtx1, position)
        // The negative X scale mirrors the quad so the captured image lines up with the camera's
        // -Z up vector.
        modelmtx1 = glm.scale(modelmtx1, Vec3(-1f * scale.x, scale.y, scale.z))
        // The final model matrix is translate * rotate * scale, so scaling happens first, then
        // rotation, then translation.
        Matrix.multiplyMM(vpmtxArray, 0, rotmtx.array, 0, modelmtx1.array, 0)
        Matrix.multiplyMM(modelmtxArray, 0, modelmtx.array, 0, vpmtxArray, 0)
        Matrix.multiplyMM(vpmtxArray, 0, projmtxArray, 0, viewmtxArray, 0); // This is the VP Matrix to pass in
        // Depth writes are off so the translucent shadow never hides geometry drawn after it.
        GLES30.glDepthMask(false);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);

        // Add program to OpenGL environment
        GLES30.glUseProgram(mProgram);

        // get handles to the vertex shader's position and uv attributes
        mPositionHandle = GLES30.glGetAttribLocation(mProgram, "a_Position");
        mUVHandle = GLES30.glGetAttribLocation(mProgram, "a_UV");

        // Enable a handle to the triangle vertices
        GLES30.glEnableVertexAttribArray(mPositionHandle);
        GLES30.glEnableVertexAttribArray(mUVHandle);

        // Prepare the triangle coordinate data
        GLES30.glVertexAttribPointer(mPositionHandle, 3, GLES30.GL_FLOAT, false, vertexStride, vertexBuffer)
        GLES30.glVertexAttribPointer(mUVHandle, 2, GLES30.GL_FLOAT, false, uvStride, uvBuffer)

        val colorHandle = GLES30.glGetUniformLocation(mProgram, "_Color");
        GLES30.glUniform4f(colorHandle, 0f, 0f, 0f, .4f)
        val mainTextureHandle = GLES30.glGetUniformLocation(mProgram, "_MainTex");
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // This samples whichever slot the last ProcessShadow call on this instance selected.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frameBufferTextures[frameBufferIndex][0]);
        GLES30.glUniform1i(mainTextureHandle, 0);

        // Matrix/Vector Handles
        mMMatrixHandle = GLES30.glGetUniformLocation(mProgram, "u_ModelMatrix")
        GLES30.glUniformMatrix4fv(mMMatrixHandle, 1, false, modelmtxArray, 0)
        mVPMatrixHandle = GLES30.glGetUniformLocation(mProgram, "u_VPMatrix")
        GLES30.glUniformMatrix4fv(mVPMatrixHandle, 1, false, vpmtxArray, 0)

        // Draw the triangles
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, indexBufferCount, GLES30.GL_UNSIGNED_INT, indexBuffer)

        // Disable vertex array
        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mUVHandle);
        // Program, depth mask and blend state are reset so later draws start from known GL state.
        GLES30.glUseProgram(0);
        GLES30.glDepthMask(true);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
    }

    companion object {
        const val MAX_NUM_SHADOWS = 32
        private var mProgram = 0
        private var mBlurProgram = 0
        /**
         * These arrays are shared by every instance, with one framebuffer and texture pair per
         * slot.
         */
        var frameBufferObject = IntArray(MAX_NUM_SHADOWS)
        var frameBufferTextures: Array<IntArray> = Array(MAX_NUM_SHADOWS) { IntArray(1) }
        var blurTextures = IntArray(MAX_NUM_SHADOWS)
        var globalFrameBufferDepth = IntArray(1)
        /**
         * Textures and depth buffers are allocated at this size, so it must be set before
         * ReadShaderFiles runs.
         */
        var BLOBRESOLUTION = 512

        private var vertexShaderCode = ""
        private var fragmentShaderCode = ""
        private var shadowBlurVertexShaderCode = ""
        private var shadowBlurFragmentShaderCode = ""

        val screenQuad: MXTScreenQuadRenderer = MXTScreenQuadRenderer()

        fun CreateBlurTexture() {
            GLES30.glGenTextures(MAX_NUM_SHADOWS, blurTextures, 0)
            for (i in 0 until MAX_NUM_SHADOWS) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, blurTextures[i])
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, BLOBRESOLUTION, BLOBRESOLUTION, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null)

                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            }
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        }

        fun CreateFrameBuffer() {
            GLES30.glGenFramebuffers(MAX_NUM_SHADOWS, frameBufferObject, 0)
            for (i in 0 until MAX_NUM_SHADOWS) {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferObject[i])

                //create color attachment
                //create a texture object and bind it
                GLES30.glGenTextures(1, frameBufferTextures[i], 0)
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, frameBufferTextures[i][0])

                //define texture with image data
                GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, BLOBRESOLUTION, BLOBRESOLUTION, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null)

                //we will need to map it to an FBO

                //define image quality (pixelation)
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
                GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)

                //attach texture object to the color buffer of our framebuffer
                GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, frameBufferTextures[i][0], 0)

                //create depth attachment
                GLES30.glGenRenderbuffers(1, globalFrameBufferDepth, 0)
                GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, globalFrameBufferDepth[0])
                GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, BLOBRESOLUTION, BLOBRESOLUTION)
                GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, globalFrameBufferDepth[0])
            }
            // Only the framebuffer bound last, slot 31, is checked here.
            if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                MXTLogging.WrappedLogPrintln("ERROR CREATING FRAMEBUFFER")
            }
            //Bind Defaults
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
        }

        /**
         * Reads the shader asset files and assigns them to the Strings above
         */
        internal fun ReadShaderFiles(context: Context) {
            //Reads Files
            val charset = Charsets.UTF_8
            val assetManager = context.assets
            var inputStream = assetManager.open("shaders/MXT_BlobShader.vert")
            var buffer = inputStream.readBytes()
            inputStream.close()
            vertexShaderCode = String(buffer, charset)

            inputStream = assetManager.open("shaders/MXT_BlobShader.frag")
            buffer = inputStream.readBytes()
            inputStream.close()  //  Safe to close stream now
            fragmentShaderCode = String(buffer, charset)

            inputStream = assetManager.open("shaders/MXT_BlobBlur.vert")
            buffer = inputStream.readBytes()
            inputStream.close()
            shadowBlurVertexShaderCode = String(buffer, charset)

            inputStream = assetManager.open("shaders/MXT_BlobBlur.frag")
            buffer = inputStream.readBytes()
            inputStream.close()  //  Safe to close stream now
            shadowBlurFragmentShaderCode = String(buffer, charset)

            //Creates Program
            mProgram = MXTShader.LoadShaders(vertexShaderCode, fragmentShaderCode)
            mBlurProgram = MXTShader.LoadShaders(shadowBlurVertexShaderCode, shadowBlurFragmentShaderCode)

            // ReadShaderFiles must run on a thread with a current GL context, and before any
            // ProcessShadow or Render call, because both programs start at 0.
            CreateFrameBuffer()
            CreateBlurTexture()
        }
    }

    fun getExtents(): Vec3 {
        return extents
    }
    fun getFrameBufferDepth(): IntArray {
        return frameBufferDepth
    }
    fun setExtents(extents: Vec3) {
        this.extents = extents
    }
    fun setFrameBufferDepth(frameBufferDepth: IntArray) {
        this.frameBufferDepth = frameBufferDepth
    }
}
