package com.branotor.cloud.rendering

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import com.branotor.VisualCommerceCPP.AssetVariant
import com.branotor.cloud.assets.MXTAssetDownloader
import com.branotor.cloud.assets.MXTManifestManager
import com.branotor.cloud.logging.MXTLogging

/**
 * A product texture: downloaded from the CDN like a mesh (the variant id with "-" read as "/"),
 * decoded to a bitmap, and uploaded to GL the first time a material asks for its handle.
 */
class MXTTexture {
    /** The variant id the texture was loaded from; materials look the texture up by it. */
    var TextureVCN: String = ""
    private var bitmap: Bitmap? = null
    private var handle = -1

    companion object {
        private val MXTTextureMap = HashMap<String, MXTTexture>()

        /** The texture variant to load: the first one listed. */
        fun GetTextureID(variants: List<AssetVariant>?): String? = variants?.firstOrNull()?.id

        fun GetMXTTexture(id: String): MXTTexture? = synchronized(MXTTextureMap) { MXTTextureMap[id] }

        internal suspend fun LoadMXTTexture(id: String): MXTTexture? {
            GetMXTTexture(id)?.let { return it }
            val url = MXTManifestManager._manifest!!.cacheDomain + id.replace("-", "/", true)
            val data = MXTAssetDownloader.DownloadAsset(url, id) ?: return null
            val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
            if (bitmap == null) {
                MXTLogging.WrappedLogPrintln("Texture $id could not be decoded")
                return null
            }
            val texture = MXTTexture()
            texture.TextureVCN = id
            texture.bitmap = bitmap
            synchronized(MXTTextureMap) { MXTTextureMap[id] = texture }
            return texture
        }

        /**
         * The GL texture for the id, uploaded on first use; call on the GL thread. -1 while the
         * texture is not loaded.
         */
        fun GetTextureHandleFor(textureVcn: String): Int {
            val texture = GetMXTTexture(textureVcn) ?: return -1
            if (texture.handle == -1) {
                val bitmap = texture.bitmap ?: return -1
                val names = IntArray(1)
                GLES20.glGenTextures(1, names, 0)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, names[0])
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
                texture.handle = names[0]
            }
            return texture.handle
        }

        fun ClearMXTextureMaps() {
            synchronized(MXTTextureMap) { MXTTextureMap.clear() }
        }
    }
}
