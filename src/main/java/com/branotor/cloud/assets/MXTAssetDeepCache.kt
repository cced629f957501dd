/*
 * Caches byte arrays on disk as files named by key in an ARSDK folder under the app's cache
 * directory. setupDiskCachingInteractions must run first, because every path lookup throws until a
 * context is stored. write creates and fills the file, read returns a buffered stream or null,
 * isFileCached and getFileLength query it, and clearDiskCache empties the folder. The
 * diskCachingEnabled flag is only stored and reported here; none of these methods consult it.
 */
package com.branotor.cloud.assets

import android.content.Context
import com.branotor.cloud.logging.MXTLogging
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

object MXTAssetDeepCache {

    private var ARSDK_CACHE_EXT = "ARSDK"

    private var diskCachingEnabled: Boolean = true
    var applicationContext: Context? = null

    init {
        MXTLogging.WrappedLogPrintln("Deep Asset Cache Initialized")
    }

    fun isEnabled() : Boolean
    {
        return diskCachingEnabled
    }

    fun enableDiskCaching() {
        diskCachingEnabled = true
    }

    fun disableDiskCaching() {
        diskCachingEnabled = false
    }

    fun setupDiskCachingInteractions(context: Context) {

        // The application context lives as long as the process, so a short-lived Activity passed
        // in is not retained by this singleton.
        this.applicationContext = context.applicationContext
    }

    private fun getFolderPath() : String {

        if (applicationContext != null) {

            // For example, this gives cacheDir/ARSDK.
            return applicationContext?.cacheDir?.absolutePath + File.separator + ARSDK_CACHE_EXT
        } else {
            throw Exception("MXTAssetDeepCache must be initialized with setupDiskCachingInteractions before it can be interacted with.")
        }
    }

    private fun getFilePath(key: String) : String {

        return  getFolderPath() + File.separator + key
    }

    /**
     * Creates missing parent folders and an empty file. An IOException is only printed, and the
     * File is returned anyway.
     */
    private fun createFileIfNotExist(file: File) : File {

        var parentFile = file.parentFile
        if(!parentFile.exists()) {
            parentFile.mkdirs()
        }
        if(!file.exists()) {
            try {
                file.createNewFile()

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return file
    }

    fun isFileCached(key: String) : Boolean {

        // The key is used as a relative path, so a key containing separators points into
        // subfolders.
        val file = File(getFolderPath(), key)
        return file.exists()
    }

    fun getFileLength(key: String): Long {

        val file = File(getFolderPath(), key)
        // File.length returns 0 when the file does not exist.
        return file.length()
    }

    @Throws(FileNotFoundException::class)
    fun read(key : String) : BufferedInputStream? {

        MXTLogging.WrappedLogPrintln("Trying to read file for key" + key)
        val file = File(getFolderPath(), key)
        if (file.exists()) {
            MXTLogging.WrappedLogPrintln("Returning file for key $key")
            // The caller owns this stream and must close it.
            return BufferedInputStream(FileInputStream(file))
        } else {
            MXTLogging.WrappedLogPrintln("File not found for key $key")
            return null
        }
    }

    fun write(bytes: ByteArray, key: String) {

        var objectFile = createFileIfNotExist(File(getFolderPath(), key))
        objectFile?.let {

            // Marks the file for deletion at normal VM shutdown, so entries last at most until
            // then.
            it.deleteOnExit()

            try {
                it.writeBytes(bytes)
                MXTLogging.WrappedLogPrintln("$key Cached to disk")
            } catch (e: Exception) {
                MXTLogging.WrappedLogPrintln("Exception while writing " + e.localizedMessage)
                // Removes a partly written file, so isFileCached won't report a truncated entry.
                it.delete()
            }
        }
    }

    fun clearDiskCache() {

        val dir = File(getFolderPath())
        if (dir.exists()) {

            MXTLogging.WrappedLogPrintln("Clearing disk cache of ${dir.listFiles().size} files")
            if (dir.isDirectory()) {
                val children = dir.list()
                // Only direct children are deleted, and File.delete fails on non-empty subfolders.
                for (i in children.indices) {
                    File(dir, children[i]).delete()
                }
                MXTLogging.WrappedLogPrintln("Disk cache cleared. Now contains ${dir.listFiles().size} cached files.")
            }
        }
    }
}
