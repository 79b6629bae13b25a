// Stand-in for the crosswall photo picker's me.crosswall.photo.pick.PickPhotosActiviy (library
// not served): without a gallery UI, it picks the image whose path is passed in EXTRA_PICK_PATH,
// or else the newest images (one in single mode, up to the maximum in multiple mode) of the
// picture folders, and returns their paths in PickConfig.EXTRA_STRING_ARRAYLIST as the picker does.
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PickPhotosActiviy extends Activity {
    /**
     * Optional path of the image to pick.
     */
    public static final String EXTRA_PICK_PATH = "me.crosswall.photo.pick.PickPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<String> picked = new ArrayList<>();
        String path = intent.getStringExtra(EXTRA_PICK_PATH);
        if (path != null && new File(path).isFile()) {
            picked.add(path);
        } else {
            int mode = intent.getIntExtra(PickConfig.EXTRA_PICK_MODE, PickConfig.MODE_SINGLE_PICK);
            int max = mode == PickConfig.MODE_SINGLE_PICK ? 1 : intent.getIntExtra(PickConfig.EXTRA_MAX_SIZE, 9);
            List<File> images = new ArrayList<>();
            collectImages(getExternalFilesDir(Environment.DIRECTORY_PICTURES), images);
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
            collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
            images.sort(Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 0; i < images.size() && picked.size() < max; i++) {
                picked.add(images.get(i).getAbsolutePath());
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAYLIST, picked));
        }
        finish();
    }

    private static void collectImages(File dir, List<File> images) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, images);
            } else {
                String name = file.getName().toLowerCase(Locale.ROOT);
                if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".webp")) && !images.contains(file)) {
                    images.add(file);
                }
            }
        }
    }
}
