package com.branotor.cloud.rendering

import android.content.Context
import android.opengl.GLES30
import com.branotor.cloud.logging.MXTLogging
import java.io.IOException

/**
 * The standard PBR shader, built once per set of variant tags, and the error shader used when a
 * variant fails. The GLSL text comes from assets; each tag becomes a #define in front of it.
 */
object MXTShader {
    private const val TAG = "MXTShader"
    private const val HEADER = "#version 300 es\nprecision highp float;\n"

    private var standardVertexSource: String? = null
    private var standardFragmentSource: String? = null
    private var errorVertexSource: String? = null
    private var errorFragmentSource: String? = null

    private val standardShaderVariants = HashMap<Set<String>, Int>()
    private var defaultErrorShader = 0

    /**
     * Reads the standard and error shader sources from assets. False when one cannot be read.
     */
    fun LoadDefaultShaderSource(context: Context): Boolean {
        return try {
            val assets = context.assets
            standardVertexSource = assets.open("shaders/MXT_Standard.vert").bufferedReader().use { it.readText() }
            standardFragmentSource = assets.open("shaders/MXT_Standard.frag").bufferedReader().use { it.readText() }
            errorVertexSource = assets.open("shaders/MXT_Error.vert").bufferedReader().use { it.readText() }
            errorFragmentSource = assets.open("shaders/MXT_Error.frag").bufferedReader().use { it.readText() }
            true
        } catch (e: IOException) {
            MXTLogging.WrappedErrorLogPrintln("MXTShader - LoadDefaultShaderSource - " + e.message)
            false
        }
    }

    /**
     * Builds (once) the standard shader with one #define per tag. Returns the program, or 0 when
     * the sources are not loaded or it does not build.
     */
    fun CreateStandardShaderVariant(tags: MutableSet<String>): Int {
        standardShaderVariants[tags]?.let { return it }
        val vertex = standardVertexSource ?: return 0
        val fragment = standardFragmentSource ?: return 0
        val defines = tags.sorted().joinToString("") { "#define $it\n" }
        val program = LoadShaders(HEADER + defines + vertex, HEADER + defines + fragment)
        if (program != 0) standardShaderVariants[HashSet(tags)] = program
        return program
    }

    fun GetStandardShaderVariantHandle(tags: MutableSet<String>): Int = standardShaderVariants[tags] ?: 0

    /**
     * Builds (once) the error shader. Returns the program, or 0.
     */
    fun CreateDefaultErrorShader(): Int {
        if (defaultErrorShader == 0) {
            val vertex = errorVertexSource ?: return 0
            val fragment = errorFragmentSource ?: return 0
            defaultErrorShader = LoadShaders(HEADER + vertex, HEADER + fragment)
        }
        return defaultErrorShader
    }

    fun GetDefaultErrorShaderHandle(): Int = defaultErrorShader

    /**
     * Compiles both sources and links them. Returns the program, or 0 when a step fails.
     */
    fun LoadShaders(vertexSrc: String, fragmentSrc: String): Int {
        return try {
            val vertexShader = ShaderUtil.compileShader(TAG, GLES30.GL_VERTEX_SHADER, vertexSrc)
            val fragmentShader = ShaderUtil.compileShader(TAG, GLES30.GL_FRAGMENT_SHADER, fragmentSrc)
            val program = GLES30.glCreateProgram()
            GLES30.glAttachShader(program, vertexShader)
            GLES30.glAttachShader(program, fragmentShader)
            GLES30.glLinkProgram(program)
            GLES30.glDeleteShader(vertexShader)
            GLES30.glDeleteShader(fragmentShader)
            val status = IntArray(1)
            GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0)
            if (status[0] == 0) {
                MXTLogging.WrappedErrorLogPrintln("MXTShader - link failed - " + GLES30.glGetProgramInfoLog(program))
                GLES30.glDeleteProgram(program)
                0
            } else {
                program
            }
        } catch (e: RuntimeException) {
            MXTLogging.WrappedErrorLogPrintln("MXTShader - LoadShaders - " + e.message)
            0
        }
    }

    /**
     * Forgets every built program (the GL context that held them is gone).
     */
    fun ClearMXTShaderMaps() {
        standardShaderVariants.clear()
        defaultErrorShader = 0
    }
}
