/*
 * Picasso transformation that crops a bitmap to its centered square and paints that square through
 * a shader onto a new bitmap as an anti-aliased circle. The source is replaced by the result, as
 * Picasso expects from a transformation that returns a new bitmap.
 */
package com.tallevan.sehatkahani.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // The offsets center the crop. For example, a 300x200 source gives size 200, x = 50 and y
        // = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can hand back the source itself when the crop covers the whole image, and
        // recycling it here would destroy the bitmap that is about to be drawn.
        if (squaredBitmap != source) {
            source.recycle();
        }

        // The config is read from the cropped bitmap, which is still alive. key() must stay unique
        // per transformation type for Picasso's cache.
        Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP never takes effect, because the circle lies entirely inside the square.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The center and the radius are both half the side, so the circle touches all four edges
        // of the square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // The shader has finished drawing, so the cropped copy can be freed. When it was the
        // source itself, this is the point where the source gets recycled.
        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
