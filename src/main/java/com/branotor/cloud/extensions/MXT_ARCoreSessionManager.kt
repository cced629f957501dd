/*
 * Keeps one shared ARCore Session in a singleton and wraps its lifecycle in null-checked calls.
 * StartARCoreSession creates and resumes the session on first use, or resumes the existing one,
 * and then sets horizontal plane finding. StopSession pauses, closes and clears the session, so
 * the next start builds a new one. The other methods reach the session only while it exists and do
 * nothing or return a default otherwise, except getGetSessionReference, which needs a started
 * session.
 */
package com.branotor.cloud.extensions

import android.app.Activity
import com.google.ar.core.Config
import com.google.ar.core.Frame
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.branotor.cloud.logging.MXTLogging

// *** Class for managing live AR Session (Camera, Image Frames, Etc.) ***
object MXT_ARCoreSessionManager {

    /**
     * This stays null until a start succeeds, and it is null again after StopSession or a camera
     * failure during start.
     */
    private var arSession: Session? = null

    // Getters
    fun getGetSessionReference(): Session = arSession!!
    fun isARSessionValid(): Boolean = arSession != null
    fun getUpdateSession() = arSession?.update()

    // Return all the Planes that are currently being Tracked//
    fun GetAllPlaneTrackables() : MutableList<Plane> {
        // With no session, the caller gets this empty list rather than null.
        var planeList: MutableList<Plane> = ArrayList()
        arSession?.let {
            planeList = it.getAllTrackables(Plane::class.java) as MutableList<Plane>
        }
        return planeList
    }

    fun PauseSession() {
        arSession?.let {
            it.pause()
        }
    }

    fun ResumeSession() {
        arSession?.let {
            it.resume()
        }
    }

    fun SetCameraTextureName(TextureName: Int) : Boolean {

        var bReturnValue = false

        // The result is true only when a session existed to receive the texture name.
        arSession?.let {
            bReturnValue = true
            it.setCameraTextureName(TextureName)
        }

        return bReturnValue
    }

    fun StartARCoreSession(context: Activity): Boolean {
        if (null == arSession) {
            arSession = Session(context)
            // If the camera can't be opened, the new session is closed and dropped, so the
            // configuration step is skipped and the method returns false.
            try {
                arSession?.resume()
            } catch (e: CameraNotAvailableException) {
                arSession?.close()
                arSession = null
            }
        } else {
            ResumeSession()
        }

        // *** Set Configuration for AR Core ***
        arSession?.let {
            // The configuration is applied on every successful start, including when an existing
            // session is resumed.
            val farSessionConfig = Config(it)
            farSessionConfig.planeFindingMode = Config.PlaneFindingMode.HORIZONTAL
            it.configure(farSessionConfig)
        }

        return (arSession != null)
    }

    fun StopSession() {
        arSession?.let {
            try {
                MXTLogging.WrappedLogPrintln("AR SESSION STOP")
                arSession?.pause()
                arSession?.close()
                arSession = null
            } catch (ae: Exception) {
                MXTLogging.WrappedLogPrintln("MXT_ARCoreSessionManager - StopSession - Exception - " + ae)
            } catch (e: Throwable) {
                MXTLogging.WrappedLogPrintln("MXT_ARCoreSessionManager - StopSession - Throwable - " + e)
            }
        }
    }

}
