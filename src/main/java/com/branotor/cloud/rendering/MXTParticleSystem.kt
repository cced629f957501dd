package com.branotor.cloud.rendering

import android.content.Context
import com.branotor.cloud.logging.MXTLogging
import glm_.quat.Quat
import glm_.vec3.Vec3

class MXTParticleSystem {

    /**
     * particles is shared by every caller. setParticles appends rather than replaces, so calling
     * it twice doubles the count and repeats indices from 0.
     */
    companion object {

        private val PARTICLE_SIZE = 0.05f
        var particles : ArrayList<MXTParticle>  = ArrayList()
        private val startingY = 0f

	    /**
	     * Completion is forwarded only when a node was passed. setParticleState passes none, so
	     * its STATIC calls do nothing here.
	     */
	    val particleListener = object : MXTParticle.ParticleListener {
		    override fun didFinish(particle: MXTParticle, node: MXTNode?) {
			    node?.particleAnimation?.setParticleAsComplete(particle)
		    }
	    }

        /**
         *
         * Draws the particles in a static state
         *
         * @param position                The Vec3 position of the particle's parent
         * @param rotation                The Quat rotation of the particle's parent
         * @param projectionMatrix        The FloatArray projection matrix
         * @param viewMatrix              The FloatArray view matrix
         */
        fun drawStaticParticles(position: Vec3, rotation: Quat, projectionMatrix: FloatArray, viewMatrix: FloatArray, node: MXTNode? = null) {
            if(particles.isEmpty()) {
                MXTLogging.WrappedLogPrintln("No Particles Have Been Created Yet")
                return
            }
	        // This passes true, so each call advances every particle's rise despite the name.
	        // Particles turn static on their own at maxY.
	        particles.forEach {
		        it.draw(position, rotation, projectionMatrix, viewMatrix, true, node)
	        }
        }

        /**
         *
         * Creates the given number of particles at random offsets
         *
         * @param context                 The Context in which to create the particles
         * @param quantity                The number of particles to be created
         */
        fun setParticles(context: Context, quantity: Int) {
            for(i in 0 until quantity) {
                val randX = ParticleUtils.randomGen(quantity).random().toFloat()
                val randZ = ParticleUtils.randomGen(quantity).random().toFloat()
                particles.add(
                    MXTParticle(
                        PARTICLE_SIZE, index = i, context = context,
                        positionOffset = Vec3(randX,
                            startingY, randZ), listener = particleListener))
            }
        }

        /**
         *
         * Sets the state of each particle
         *
         * @param state                The state the particle should be in
         */
        fun setParticleState(state: MXTParticle.ParticleState) {
            particles.forEach {
                // lifeExpired is cleared first because ANIMATE ignores expired particles. Without
                // this, a finished particle would not rise again.
                it.lifeExpired = false
                it.setState(state)
            }
        }
    }
}
