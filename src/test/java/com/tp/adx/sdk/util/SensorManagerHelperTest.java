/*
 * Checks SensorManagerHelper against Robolectric's shadow SensorManager. Constructing the helper
 * registers it for the accelerometer, readings are fed straight to onSensorChanged, and a listener
 * keyed "ad" is expected to hear only large changes between readings. stop(), start() and removing
 * the last listener are checked by whether the helper is still registered.
 */
package com.tp.adx.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerHelperTest {

    @Test
    public void onlyAShakePastTheThresholdReachesListeners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        // Registration happens in the constructor, with no separate start() call.
        SensorManagerHelper helper = new SensorManagerHelper(context, 0);
        assertTrue(shadowOf(sm).hasListener(helper));

        List<Long> shakes = new ArrayList<>();
        helper.addOnShakeListener("ad", (speed, x, y, z) -> shakes.add(x));

        helper.onSensorChanged(event(accel, 0));
        Thread.sleep(60);
        // A change from 0 to 1 is too small to count as a shake.
        helper.onSensorChanged(event(accel, 1));   // gentle
        assertTrue(shakes.isEmpty());
        Thread.sleep(60);
        // A change from 1 to 1000 is reported once, with a positive x.
        helper.onSensorChanged(event(accel, 1000)); // hard
        assertEquals(1, shakes.size());
        assertTrue(shakes.get(0) > 0);

        helper.stop();
        assertFalse(shadowOf(sm).hasListener(helper));
        helper.start();
        assertTrue(shadowOf(sm).hasListener(helper));
        Thread.sleep(60);
        // The drop from 1000 back to 0 also counts as hard, so the previous reading survives
        // stop() and start().
        helper.onSensorChanged(event(accel, 0));    // hard, after listening again
        assertEquals(2, shakes.size());

        helper.removeOnShakeListener("ad");
        // Removing the only listener unregisters the helper from the sensor service.
        assertFalse(shadowOf(sm).hasListener(helper));
    }

    private static android.hardware.SensorEvent event(Sensor sensor, float x) {
        // Only the x axis varies; y and z stay 0.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, 0, 0}).build();
    }
}
