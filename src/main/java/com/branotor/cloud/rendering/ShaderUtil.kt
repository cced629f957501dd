package com.branotor.cloud.rendering

import android.content.Context
import android.opengl.GLES30
import android.util.Log
import java.io.IOException

/**
 * Compiles GLSL shaders and checks the GL error state.
 */
object ShaderUtil {

    /**
     * Reads the GLSL asset [filename] and compiles it as a shader of [type]. Throws an IOException
     * when the asset cannot be read and a RuntimeException when it does not compile.
     */
    @Throws(IOException::class)
    fun loadGLShader(tag: String, context: Context, type: Int, filename: String): Int {
        val code = context.assets.open(filename).bufferedReader().use { it.readText() }
        return compileShader(tag, type, code)
    }

    /**
     * Compiles [code] as a shader of [type]; throws a RuntimeException with the compile log when
     * it fails.
     */
    fun compileShader(tag: String, type: Int, code: String): Int {
        val shader = GLES30.glCreateShader(type)
        GLES30.glShaderSource(shader, code)
        GLES30.glCompileShader(shader)

        val status = IntArray(1)
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES30.glGetShaderInfoLog(shader)
            Log.e(tag, "Error compiling shader: $log")
            GLES30.glDeleteShader(shader)
            throw RuntimeException("Error compiling shader: $log")
        }
        return shader
    }

    /**
     * Reads every pending GL error, logs it, and throws a RuntimeException naming [label] if
     * there was one.
     */
    fun checkGLError(tag: String, label: String) {
        var lastError = GLES30.GL_NO_ERROR
        var error = GLES30.glGetError()
        while (error != GLES30.GL_NO_ERROR) {
            Log.e(tag, "$label: glError $error")
            lastError = error
            error = GLES30.glGetError()
        }
        if (lastError != GLES30.GL_NO_ERROR) {
            throw RuntimeException("$label: glError $lastError")
        }
    }
}
