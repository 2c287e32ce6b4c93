package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

/**
 * One smoothing tick. It runs on the handler's thread, marks the cycle running, so y.a() can stop
 * it, and re-posts o after a fixed 450 ms, whatever b is.
 */
class z implements Runnable {
    final y a;

    z(y owner) {
        this.a = owner;
    }

    @Override
    public void run() {
        // 计算本次平滑的位移量
        y.b diff = y.access$12500(this.a, this.a.e);
        // Without a callback set, e does not advance.
        if (diff != null && this.a.a != null) {
            // 平滑点叠加本次位移
            this.a.e = this.a.e.b(diff);
            long now = System.currentTimeMillis();
            // 位移不在(0, 0.000002)范围内，且距上次回调超过时间间隔，则更新位置
            if (!diff.b(0.000002) && now - this.a.k > this.a.b) {
                BDLocation location = new BDLocation(this.a.c);
                location.setLatitude(this.a.e.a);
                location.setLongitude(this.a.e.b);
                this.a.a.a(location);
                this.a.k = now;
            }
        }
        this.a.l = true;
        this.a.m.postDelayed(this.a.o, 450L);
    }
}
