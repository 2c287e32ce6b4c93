package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

/**
 * One smoothing tick. It runs on the handler's thread, marks the cycle running, so y.stop() can
 * stop it, and re-posts loopTask after a fixed 450 ms, whatever callbackInterval is.
 */
class z implements Runnable {
    final y owner;

    z(y owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // 计算本次平滑的位移量
        y.Point diff = this.owner.computeStep(this.owner.smoothedPoint);
        // Without a callback set, smoothedPoint does not advance.
        if (diff != null && this.owner.callback != null) {
            // 平滑点叠加本次位移
            this.owner.smoothedPoint = this.owner.smoothedPoint.plus(diff);
            long now = System.currentTimeMillis();
            // 位移不在(0, 0.000002)范围内，且距上次回调超过时间间隔，则更新位置
            if (!diff.isWithin(0.000002) && now - this.owner.lastCallbackTime > this.owner.callbackInterval) {
                BDLocation location = new BDLocation(this.owner.lastLocation);
                location.setLatitude(this.owner.smoothedPoint.latitude);
                location.setLongitude(this.owner.smoothedPoint.longitude);
                this.owner.callback.onSmoothedLocation(location);
                this.owner.lastCallbackTime = now;
            }
        }
        this.owner.running = true;
        this.owner.handler.postDelayed(this.owner.loopTask, 450L);
    }
}
