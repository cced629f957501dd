package com.branotor.cloud.rendering

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES30
import android.opengl.GLUtils
import com.branotor.cloud.logging.MXTLogging
import java.io.IOException

/**
 * Loads the environment cube map (six face images in assets) that the standard shader samples
 * on texture unit 7.
 */
class MXTCubeMapLoader {

    private var textureHandle = 0

    companion object {
        var cubeMapTextureHandle = 0

        /** Face images in GL order: +X, -X, +Y, -Y, +Z, -Z. */
        private val FACES = arrayOf("posx", "negx", "posy", "negy", "posz", "negz")
    }

    /**
     * The cube map needs no shader of its own: it is filtered with mipmaps in [Draw].
     */
    fun LoadShaders(context: Context) {
        MXTLogging.WrappedLogPrintln("MXTCubeMapLoader - no shader needed")
    }

    /**
     * Uploads the six faces; returns the texture, or 0 when a face cannot be read.
     */
    fun LoadCubemapTexture(context: Context): Int {
        val handles = IntArray(1)
        GLES30.glGenTextures(1, handles, 0)
        textureHandle = handles[0]
        GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, textureHandle)
        try {
            FACES.forEachIndexed { i, face ->
                val bitmap = context.assets.open("cubemap/$face.png").use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("cubemap/$face.png is not an image")
                GLUtils.texImage2D(GLES30.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bitmap, 0)
                bitmap.recycle()
            }
        } catch (e: IOException) {
            MXTLogging.WrappedErrorLogPrintln("MXTCubeMapLoader - LoadCubemapTexture - " + e.message)
            GLES30.glDeleteTextures(1, handles, 0)
            textureHandle = 0
        }
        return textureHandle
    }

    /**
     * Builds the mipmaps that rough materials sample and returns the final cube map.
     */
    fun Draw(): Int {
        if (textureHandle != 0) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_CUBE_MAP, textureHandle)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR_MIPMAP_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_CUBE_MAP, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
            GLES30.glGenerateMipmap(GLES30.GL_TEXTURE_CUBE_MAP)
        }
        return textureHandle
    }
}
