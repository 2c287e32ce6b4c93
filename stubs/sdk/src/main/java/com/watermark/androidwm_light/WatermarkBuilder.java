// Stand-in for androidwm-light's WatermarkBuilder (not served): collects the background bitmap, the
// watermark image; getWatermark() draws them into a new bitmap.
package com.watermark.androidwm_light;

import android.content.Context;
import android.graphics.Bitmap;

import com.watermark.androidwm_light.bean.WatermarkImage;

public class WatermarkBuilder {
    private final Bitmap background;
    private WatermarkImage watermarkImage;

    private WatermarkBuilder(Bitmap background) {
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(background);
    }

    /** The watermark is always repeated over the whole background (the app sets true). */
    public WatermarkBuilder setTileMode(boolean tileMode) {
        return this;
    }

    public WatermarkBuilder loadWatermarkImage(WatermarkImage watermarkImage) {
        this.watermarkImage = watermarkImage;
        return this;
    }

    public Watermark getWatermark() {
        return new Watermark(background, watermarkImage);
    }
}
