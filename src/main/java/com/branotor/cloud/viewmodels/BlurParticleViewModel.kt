/*
 * Keeps the blur particle list as LiveData; updateParticles uses postValue, so it can be called
 * from any thread and observers receive the list on the main thread.
 */
package com.branotor.cloud.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.branotor.cloud.views.BlurParticleView

class BlurParticleViewModel : ViewModel() {
    private val particles = MutableLiveData<ArrayList<BlurParticleView.BlurParticle>>()
    val _particles: LiveData<ArrayList<BlurParticleView.BlurParticle>>
        get() = particles

    fun updateParticles(newParticles: ArrayList<BlurParticleView.BlurParticle>) {
        particles.postValue(newParticles)
    }
}
