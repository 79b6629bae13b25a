// Stand-in for uCrop's com.yalantis.ucrop.UCropActivity (library not served): without a crop UI,
// it crops the source image at once to the asked aspect ratio (centred), scales it down to the
// maximum result size, writes it to the destination Uri and returns that Uri as uCrop does.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IllegalArgumentException("Cannot decode " + input);

            Bitmap result = crop(source,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));

            String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
            Bitmap.CompressFormat format = formatName == null
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
            // A file Uri is written directly (the resolver's descriptor streams can't be closed on
            // a JVM without java.io opened to Robolectric).
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new java.io.FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                result.compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap crop(Bitmap source, float ratioX, float ratioY, int maxWidth, int maxHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width > height * ratio) {
                cropWidth = Math.round(height * ratio);
            } else {
                cropHeight = Math.round(width / ratio);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        float scale = 1f;
        if (maxWidth > 0 && cropWidth > maxWidth) scale = Math.min(scale, maxWidth / (float) cropWidth);
        if (maxHeight > 0 && cropHeight > maxHeight) scale = Math.min(scale, maxHeight / (float) cropHeight);
        if (scale < 1f) {
            return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        return cropped;
    }
}
