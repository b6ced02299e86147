/*
 * Turns accelerometer readings into shake notifications for listeners that are stored under string
 * keys. The sensor is registered when the helper is built or a listener is added, and unregistered
 * when the last listener is removed. Each reading that arrives at least 50 ms after the last one
 * used is compared with the previous values. When the combined rate of change reaches the
 * threshold, every listener receives the highest rates seen so far.
 */
package com.tp.adx.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 加速度检测控制类
 */
public class SensorManagerHelper implements SensorEventListener {

    /**
     * Readings that arrive sooner than this many milliseconds after the last one used are dropped
     * in onSensorChanged.
     */
    private final int UPDATE_INTERVAL_TIME = 50;
    private Context context;
    // 传感器管理器
    private SensorManager sensorManager;
    // 传感器
    private Sensor sensor;
    private int SPEED_THRESHOLD = 2400;// 摇晃检测阈值，决定了对摇晃的敏感程度，越小越敏感
    private long lastUpdateTime;// 上次检测时间
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Adding a listener under a key that is already present replaces the earlier listener.
     */
    private HashMap<String, OnShakeListener> swingLists = new HashMap<String, OnShakeListener>();//当前存在的摇一摇点击监听集合


    /**
     * Largest combined and per-axis rates seen since the instance was created. They are only ever
     * raised and are never reset in this class, and these maxima, not the current reading, go to
     * listeners.
     */
    private double highSpeed;
    private double highX;
    private double highY;
    private double highZ;
    private static SensorManagerHelper instance;

    private boolean isStart;


    /**
     * Creates one shared instance lazily. Later calls return that instance unchanged, so their
     * context and sway_type have no effect.
     */
    public static SensorManagerHelper getInstance(Context context, int sway_type) {
        if (instance == null) {
            instance = new SensorManagerHelper(context, sway_type);
        }
        return instance;
    }

    /**
     * 构造器
     *
     * @param context 上下文对象
     */
    public SensorManagerHelper(Context context, int sway_type) {
        this.context = context;
        // A sway_type of 1 halves the threshold to 1200, which makes shakes easier to trigger. Any
        // other value keeps 2400.
        SPEED_THRESHOLD = sway_type == 1 ? 1200 : 2400;
        start();
    }


    /**
     * 开始检测
     */
    public void start() {
        if (context == null) {
            return;
        }
        // The isStart flag stops the listener from being registered twice. It is set even when no
        // accelerometer is found, so later start() calls do not retry until stop() clears it.
        if (!isStart) {
            isStart = true;
            // 获得传感器管理器
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 获得加速度传感器
                sensor = sensorManager
                        .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // 注册传感器
            if (sensor != null) {
                sensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * 停止检测
     */
    public void stop() {
        // 注销传感器
        isStart = false;
        sensorManager.unregisterListener(this);
    }


    /**
     * Calls start() first so the sensor is registered again if removing the last listener had
     * stopped it. start() does nothing while already running.
     */
    public void addOnShakeListener(String key, OnShakeListener onShakeListener) {
        start();
        swingLists.put(key, onShakeListener);
    }

    public void removeOnShakeListener(String key) {
        swingLists.remove(key);
        // Once no listeners remain, the sensor listener is unregistered and readings stop
        // arriving.
        if (swingLists.size() == 0) {
            isStart = false;
            stop();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // On the first event, lastUpdateTime and the last coordinates are zero. The interval is
        // then the whole current epoch time, so the computed rates come out close to zero.
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // 判断是否达到了检测时间间隔
        if (timeInterval < UPDATE_INTERVAL_TIME)
            return;
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;
        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;


        // The rate is the change per millisecond, scaled by 10000. For example, deltas (3, 4, 0)
        // over 100 ms give 5 / 100 * 10000 = 500, while a change of magnitude 12 within 50 ms
        // gives 2400, which meets the default threshold.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;
        // Each per-axis rate uses the absolute delta of one axis, scaled the same way as the
        // combined rate.
        double speedX = Math.sqrt(deltaX * deltaX)
                / timeInterval * 10000;//X轴速度
        double speedY = Math.sqrt(deltaY * deltaY)
                / timeInterval * 10000;//Y轴速度
        double speedZ = Math.sqrt(deltaZ * deltaZ)
                / timeInterval * 10000;//Z轴速度
        Log.i("SensorManagerHelper", "speedX = " + speedX + " speedY = " + speedY + " speedZ = " + speedZ);
        if (speed > highSpeed) {
            highSpeed = speed;
        }


        if (speedX > highX) {
            highX = speedX;
        }

        if (speedY > highY) {
            highY = speedY;
        }

        if (speedZ > highZ) {
            highZ = speedZ;
        }

        // 达到速度阀值，通知所有监听
        if (speed >= SPEED_THRESHOLD) {

            for (Map.Entry<String, OnShakeListener> entry : swingLists.entrySet()) {
                OnShakeListener swingListListener = entry.getValue();
                // Null map values are skipped. Per-axis maxima are divided by 100 and truncated to
                // long, so a highX of 2450 becomes 24, while highSpeed is passed unscaled.
                if (swingListListener != null) {
                    swingListListener.onShake(highSpeed, (long) (highX / 100),
                            (long) (highY / 100),
                            (long) (highZ / 100));
                }

            }
        }

    }


    /**
     * Called once for each qualifying reading while the rate stays at or above the threshold, so
     * one shake can produce several calls.
     */
    public interface OnShakeListener {
        void onShake(double highSpeed, long highX, long highY, long highZ);
    }

}
