/*
 * Checks that SupportUtil.GetSupportSensors reports support only once the sensor manager holds an
 * accelerometer, a magnetometer and a gyroscope, which are added through Robolectric's sensor
 * shadow.
 */
package com.branotor.cloud.extensions

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SupportUtilTest {
    @Test
    fun arNeedsAccelerometerMagnetometerAndGyroscope() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        // With the gyroscope still missing the check fails, so two of the three sensors are not
        // enough.
        assertFalse(SupportUtil.GetSupportSensors(context))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        assertTrue(SupportUtil.GetSupportSensors(context))
    }
}
