// Stand-in for androidwm-light's Watermark (not served): the background bitmap with the watermark
// image drawn on it (scaled, rotated, at the given alpha, tiled over the whole picture; the app uses
// tile mode only).
package com.watermark.androidwm_light;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.watermark.androidwm_light.bean.WatermarkImage;

public class Watermark {
    private final Bitmap outputImage;

    Watermark(Bitmap background, WatermarkImage watermarkImage) {
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        if (watermarkImage != null && watermarkImage.getImage() != null) {
            draw(new Canvas(output), output.getWidth(), output.getHeight(), watermarkImage);
        }
        this.outputImage = output;
    }

    private static void draw(Canvas canvas, int width, int height, WatermarkImage wm) {
        Bitmap source = wm.getImage();
        int markWidth = Math.max(1, (int) (width * wm.getSize()));
        int markHeight = Math.max(1, markWidth * source.getHeight() / Math.max(1, source.getWidth()));
        Bitmap mark = Bitmap.createScaledBitmap(source, markWidth, markHeight, true);
        float centerX = (float) (width * wm.getPositionX());
        float centerY = (float) (height * wm.getPositionY());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(wm.getAlpha());
        // One tile is centred at the position; the rest repeat from it, turned as a whole.
        BitmapShader shader = new BitmapShader(mark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix matrix = new Matrix();
        matrix.setTranslate(centerX - markWidth / 2f, centerY - markHeight / 2f);
        matrix.postRotate((float) wm.getRotation(), centerX, centerY);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRect(0, 0, width, height, paint);
    }

    public void setToImageView(ImageView target) {
        target.setImageBitmap(outputImage);
    }
}
