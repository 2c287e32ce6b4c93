package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Smooths raw position fixes. A periodic task moves smoothedPoint toward the latest rawPoint
 * and reports copies of lastLocation, carrying smoothedPoint's coordinates, through callback.
 */
public class y {

    /**
     * 平滑后的点是在这个回调中通知应用层
     */
    Callback callback;
    /**
     * 最近一次的原始定位结果，平滑后复制一份作为平滑点返回给应用层
     */
    BDLocation lastLocation;

    /**
     * Minimum milliseconds between two callbacks to the app, compared against lastCallbackTime.
     * Set by setInterval(long).
     */
    long callbackInterval = 450L;

    /**
     * 原始定位点的临时缓存
     */
    private Point rawPoint = null;

    /**
     * 平滑定位点平滑后，会存入到这里，用来做下一次循环的输入。
     */
    Point smoothedPoint = null;

    /**
     * 上一次 lastGap 的记录点
     */
    private Point previousGap = new Point();

    private Point g = new Point();
    /**
     * 保存最后一次向量差值
     */
    private Point lastGap = new Point();
    /**
     * 累加的一系列向量差
     */
    private Point gapSum = new Point();

    /**
     * 相邻两次原始定位点的均值，距离过远时直接取最新点
     */
    BDLocation averageLocation = null;

    /**
     * 上次回调平滑点时的时间戳，避免高频率回调。
     */
    long lastCallbackTime = -1L;

    /**
     * Running flag returned by isRunning(), set by each smoothing tick. stop() does nothing unless it
     * is true.
     */
    boolean running = false;

    Handler handler;

    // indoor.aa looks this field up by its name, n.
    private Runnable n = new z(this);

    Runnable loopTask = new aa(this);

    /**
     * 根据原始点与当前平滑点的差值，结合累加差值和差值的变化量，计算本次平滑的位移量。
     * 缺少原始点或输入点时返回 null。
     *
     * @param position 当前平滑点
     * @return 本次的位移向量
     */
    Point computeStep(Point position) {
        // Returns null before the first raw fix and after reset() clears state, so the caller skips
        // that round.
        if (this.rawPoint == null || position == null) {
            return null;
        }

        // gap = raw minus smoothed, the offset still to close.
        Point gap = this.rawPoint.minus(position);
        // Running sum of every gap since the last reset(). It keeps growing while the smoothed
        // point lags.
        this.gapSum = this.gapSum.plus(gap);

        // Change between the two previous gaps (lastGap minus previousGap), taken before lastGap is
        // replaced, so it lags by one call.
        Point vectorGap = this.lastGap.minus(this.previousGap);
        this.previousGap = new Point(this.lastGap);
        this.lastGap = new Point(gap);

        // Step = 0.2·gap + 0.01·sum − 0.02·change. On a first call with gap (0.0001, 0) and zero
        // history: 0.00002 + 0.000001 − 0 = 0.000021 in latitude.
        return gap.scale(0.2).plus(this.gapSum.scale(0.01)).plus(vectorGap.scale(-0.02));

    }

    /**
     * Point用来表达几个概念：
     * 1. 经纬度的描述
     * 2. 可以做运算的向量
     */
    class Point {
        public double latitude;
        public double longitude;

        /**
         * 空构造
         */
        public Point() {
            latitude = 0.0;
            longitude = 0.0;
        }

        /**
         * 根据经纬度创建对象
         *
         * @param latitude  纬度
         * @param longitude 经度
         */
        public Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * 根据另一个坐标复制对象
         * @param other 输入坐标
         */
        public Point(Point other) {
            this.latitude = other.latitude;
            this.longitude = other.longitude;
        }

        /**
         * 向量的标量计算
         * @param factor 标量值
         * @return 返回一个新的坐标对象
         */
        public Point scale(double factor) {
            return new Point(latitude*factor, longitude*factor);
        }

        /**
         * 向量的减法， 表达的是从rhs到自己的位移向量
         * @param rhs 参与计算的另一个向量
         * @return 位移后的向量
         */
        public Point minus(Point rhs) {
            return new Point(latitude - rhs.latitude, longitude - rhs.longitude);
        }

        /**
         * 向量加法
         * @param rhs 参与运算的另一个向量
         * @return 相加后的向量
         */
        public Point plus(Point rhs) {
            return new Point(latitude + rhs.latitude, longitude + rhs.longitude);
        }

        /**
         * 判断两个分量的绝对值是否都大于0且小于给定范围
         * @param offsetRange 偏移范围
         * @return true 都在范围内
         */
        public boolean isWithin(double offsetRange) {
            // A zero in either component counts as out of range, so a step along one axis only is
            // never "tiny".
            double x = Math.abs(latitude), y = Math.abs(longitude);
            return x > 0 && x < offsetRange && y > 0 && y < offsetRange;
        }
    }

    public y() {
        // Binds to the looper of the constructing thread, so construct on a thread that has one.
        handler = new Handler();
    }

    /**
     * Stops the cycle: cancels pending posts of loopTask and clears the smoothing state. Does
     * nothing when not running.
     */
    public void stop() {
        if (!running) return;
        running = false;
        handler.removeCallbacks(loopTask);
        reset();
    }

    public void setInterval(long intervalMs) {
        this.callbackInterval = intervalMs;
    }

    /**
     * 更新原始定位点。
     *
     * @param loc 原始定位结果
     */
    public synchronized void update(BDLocation loc) {
        double lat = loc.getLatitude(), lng = loc.getLongitude();
        lastLocation = loc;
        rawPoint = new Point(lat, lng);
        // The first fix seeds the smoothed point at the raw position, so smoothing starts with
        // zero gap. Later fixes only move rawPoint.
        if (smoothedPoint == null) {
            smoothedPoint = new Point(lat, lng);
        }
        if (averageLocation == null) {
            averageLocation = new BDLocation(loc);
        } else {
            double lastLatitude = averageLocation.getLatitude();
            double lastLongitude = averageLocation.getLongitude();
            double currentLatitude = loc.getLatitude();
            double currentLongitude = loc.getLongitude();
            float[] results = new float[2];
            // results[0] receives the distance in meters.
            Location.distanceBetween(lastLatitude, lastLongitude, currentLatitude, currentLongitude, results);
            // A jump over 10 m replaces averageLocation. Otherwise it becomes the midpoint, e.g.
            // lat 30.0 and 30.00002 give 30.00001.
            if (results[0] > 10) {
                averageLocation.setLatitude(currentLatitude);
                averageLocation.setLongitude(currentLongitude);
            } else {
                averageLocation.setLatitude(((lastLatitude + currentLatitude) / 2));
                averageLocation.setLongitude(((lastLongitude + currentLongitude) / 2));
            }
        }


    }

    public void reset() {
        // lastCallbackTime = -1 makes the next interval check pass at once. Clearing rawPoint makes
        // computeStep return null until a new fix arrives. averageLocation and lastLocation are
        // kept.
        lastCallbackTime = -1;
        smoothedPoint = null;
        rawPoint = null;
        previousGap = new Point();
        g = new Point();
        lastGap = new Point();
        gapSum = new Point();
    }

    public interface Callback {
        /**
         * 回调平滑后的定位结果点给应用层。
         */
        void onSmoothedLocation(BDLocation loc);
    }

    public boolean isRunning() {
        return running;
    }


}
