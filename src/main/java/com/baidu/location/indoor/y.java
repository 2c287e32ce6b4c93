package com.baidu.location.indoor;

import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Smooths raw position fixes. A periodic task moves the smoothed point e toward the latest raw
 * point d and reports copies of c, carrying e's coordinates, through callback a.
 */
public class y {

    /**
     * 平滑后的点是在这个回调中通知应用层
     */
    a a;
    /**
     * 最近一次的原始定位结果，平滑后复制一份作为平滑点返回给应用层
     */
    BDLocation c;

    /**
     * Minimum milliseconds between two callbacks to the app, compared against k. Set by a(long).
     */
    long b = 450L;

    /**
     * 原始定位点的临时缓存
     */
    private b d = null;

    /**
     * 平滑定位点平滑后，会存入到这里，用来做下一次循环的输入。
     */
    b e = null;

    /**
     * 上一次 h 的记录点
     */
    private b f = new b();

    private b g = new b();
    /**
     * 保存最后一次向量差值
     */
    private b h = new b();
    /**
     * 累加的一系列向量差
     */
    private b i = new b();

    /**
     * 相邻两次原始定位点的均值，距离过远时直接取最新点
     */
    BDLocation j = null;

    /**
     * 上次回调平滑点时的时间戳，避免高频率回调。
     */
    long k = -1L;

    /**
     * Running flag returned by c(), set by each smoothing tick. a() does nothing unless it is true.
     */
    boolean l = false;

    Handler m;

    private Runnable n = new z(this);

    Runnable o = new aa(this);

    /**
     * 根据原始点与当前平滑点的差值，结合累加差值和差值的变化量，计算本次平滑的位移量。
     * 缺少原始点或输入点时返回 null。
     *
     * @param position 当前平滑点
     * @return 本次的位移向量
     */
    private b a(b position) {
        // Returns null before the first raw fix and after b() resets state, so the caller skips
        // that round.
        if (this.d == null || position == null) {
            return null;
        }

        // gap = raw minus smoothed, the offset still to close.
        b gap = this.d.a(position);
        // Running sum of every gap since the last b(). It keeps growing while the smoothed point
        // lags.
        this.i = this.i.b(gap);

        // Change between the two previous gaps (h minus f), taken before h is replaced, so it lags
        // by one call.
        b vectorGap = this.h.a(this.f);
        this.f = new b(this.h);
        this.h = new b(gap);

        // Step = 0.2·gap + 0.01·sum − 0.02·change. On a first call with gap (0.0001, 0) and zero
        // history: 0.00002 + 0.000001 − 0 = 0.000021 in latitude.
        return gap.a(0.2).b(this.i.a(0.01)).b(vectorGap.a(-0.02));

    }

    static b access$12500(y owner, b position) {
        return owner.a(position);
    }

    /**
     * b用来表达几个概念：
     * 1. 经纬度的描述
     * 2. 可以做运算的向量
     */
    class b {
        public double a;
        public double b;

        /**
         * 空构造
         */
        public b() {
            a = 0.0;
            b = 0.0;
        }

        /**
         * 根据经纬度创建对象
         *
         * @param latitude  纬度
         * @param longitude 经度
         */
        public b(double latitude, double longitude) {
            this.a = latitude;
            this.b = longitude;
        }

        /**
         * 根据另一个坐标复制对象
         * @param other 输入坐标
         */
        public b(b other) {
            this.a = other.a;
            this.b = other.b;
        }

        /**
         * 向量的标量计算
         * @param factor 标量值
         * @return 返回一个新的坐标对象
         */
        public b a(double factor) {
            return new b(a*factor, b*factor);
        }

        /**
         * 向量的减法， 表达的是从rhs到自己的位移向量
         * @param rhs 参与计算的另一个向量
         * @return 位移后的向量
         */
        public b a(b rhs) {
            return new b(a - rhs.a, b - rhs.b);
        }

        /**
         * 向量加法
         * @param rhs 参与运算的另一个向量
         * @return 相加后的向量
         */
        public b b(b rhs) {
            return new b(a + rhs.a, b + rhs.b);
        }

        /**
         * 判断两个分量的绝对值是否都大于0且小于给定范围
         * @param offsetRange 偏移范围
         * @return true 都在范围内
         */
        public boolean b(double offsetRange) {
            // A zero in either component counts as out of range, so a step along one axis only is
            // never "tiny".
            double x = Math.abs(a), y = Math.abs(b);
            return x > 0 && x < offsetRange && y > 0 && y < offsetRange;
        }
    }

    public y() {
        // Binds to the looper of the constructing thread, so construct on a thread that has one.
        m = new Handler();
    }

    /**
     * Stops the cycle: cancels pending posts of o and clears the smoothing state. Does nothing
     * when not running.
     */
    public void a() {
        if (!l) return;
        l = false;
        m.removeCallbacks(o);
        b();
    }

    public void a(long intervalMs) {
        this.b = intervalMs;
    }

    /**
     * 更新原始定位点。
     *
     * @param loc 原始定位结果
     */
    public synchronized void a(BDLocation loc) {
        double lat = loc.getLatitude(), lng = loc.getLongitude();
        c = loc;
        d = new b(lat, lng);
        // The first fix seeds the smoothed point at the raw position, so smoothing starts with
        // zero gap. Later fixes only move d.
        if (e == null) {
            e = new b(lat, lng);
        }
        if (j == null) {
            j = new BDLocation(loc);
        } else {
            double lastLatitude = j.getLatitude();
            double lastLongitude = j.getLongitude();
            double currentLatitude = loc.getLatitude();
            double currentLongitude = loc.getLongitude();
            float[] results = new float[2];
            // results[0] receives the distance in meters.
            Location.distanceBetween(lastLatitude, lastLongitude, currentLatitude, currentLongitude, results);
            // A jump over 10 m replaces j. Otherwise j becomes the midpoint, e.g. lat 30.0 and
            // 30.00002 give 30.00001.
            if (results[0] > 10) {
                j.setLatitude(currentLatitude);
                j.setLongitude(currentLongitude);
            } else {
                j.setLatitude(((lastLatitude + currentLatitude) / 2));
                j.setLongitude(((lastLongitude + currentLongitude) / 2));
            }
        }


    }

    public void b() {
        // k = -1 makes the next interval check pass at once. Clearing d makes a(b) return null
        // until a new fix arrives. j and c are kept.
        k = -1;
        e = null;
        d = null;
        f = new b();
        g = new b();
        h = new b();
        i = new b();
    }

    public interface a {
        /**
         * 回调平滑后的定位结果点给应用层。
         */
        void a(BDLocation loc);
    }

    public boolean c() {
        return l;
    }


}
