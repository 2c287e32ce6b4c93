// Stand-in for androidwm-light's WatermarkBuilder (not served): collects the background bitmap, the
// watermark image and the tile mode; getWatermark() draws them into a new bitmap.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;

import com.watermark.androidwm_light.bean.WatermarkImage;

public class WatermarkBuilder {
    private final Bitmap background;
    private WatermarkImage watermarkImage;
    private boolean tileMode;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(background);
    }

    /** true repeats the watermark over the whole background. */
    public WatermarkBuilder setTileMode(boolean tileMode) {
        this.tileMode = tileMode;
        return this;
    }

    public WatermarkBuilder loadWatermarkImage(WatermarkImage watermarkImage) {
        this.watermarkImage = watermarkImage;
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(background, watermarkImage, tileMode);
    }
}
