/*
 * Registers a rotation-vector listener once and turns each reading into two angles that are passed
 * to the native layer through GameActivity.Jni.setMotion. State is static, so install and remove
 * act on one shared listener, and install may be called again to change only the flip setting.
 */
package sts.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class Sensors
{
   private static SensorManager ms_sensorManager = null;
   private static Sensor ms_sensor = null;
   private static Listener ms_listener = null;

   @SuppressWarnings("unused")
   public static void install(Context activity, boolean flipX)
   {
      // Only the first install after a remove, or after the service was unavailable, queries the
      // sensor service and registers. Later calls just update the flip setting.
      if(ms_sensorManager == null)
      {
         ms_sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
         if(ms_sensorManager != null)
         {
            ms_sensor = ms_sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            ms_listener = new Listener();
            //sampling period in microseconds
            ms_sensorManager.registerListener(ms_listener, ms_sensor, 10000);
         }
      }

      if(ms_listener != null)
         ms_listener.m_flip.set(flipX);
   }

   @SuppressWarnings("unused")
   public static void remove()
   {
      // Precondition: an earlier install must have found a sensor manager, because
      // ms_sensorManager is used here without a null check. After this call, install registers
      // again.
      ms_sensorManager.unregisterListener(ms_listener);
      ms_listener = null;
      ms_sensor = null;
      ms_sensorManager = null;
   }

   public static class Listener implements SensorEventListener
   {
      /**
       * Read on every sensor event, so a later install call changes the mirroring without
       * registering again.
       */
      AtomicBoolean m_flip = new AtomicBoolean();

      private Listener()
      {
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy)
      {
      }

      @Override
      public void onSensorChanged(SensorEvent event)
      {
         if(event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
         {
            float[] quaternion = event.values;

            //the fourth component is derived from the first three
            float x = quaternion[0];
            float y = quaternion[1];
            float z = quaternion[2];
            float xx = x * x;
            float yy = y * y;
            float zz = z * z;
            // Max with 0 keeps rounding from passing a negative to sqrt, which would give NaN.
            // Example: x=0.6, y=0.8, z=0 gives 1-0.36-0.64=0, so w=0.
            float w = (float)Math.sqrt(Math.max(0.0, 1.0 - xx - yy - zz));

            // Both angles come from atan2, so each is in radians between -pi and pi. Both share
            // the denominator 1-2(x²+y²); with x=y=z=0 and w=1, both are 0.
            float pitch = (float)Math.atan2(2.f * (y * z + x * w), 1.f - 2.f * (xx + yy));
            float roll = (float)Math.atan2(2.f * (y * w - x * z), 1.f - 2.f * (xx + yy));

            // Flipping negates both angles and also swaps their order, so setMotion receives
            // (-roll, -pitch) instead of (roll, pitch).
            if(m_flip.get())
               GameActivity.Jni.setMotion(-roll, -pitch);
            else
               GameActivity.Jni.setMotion(roll, pitch);
         }
      }
   }
}
