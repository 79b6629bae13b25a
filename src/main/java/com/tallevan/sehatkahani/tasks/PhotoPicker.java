/*
 * Lets a screen take a photo or choose gallery images, crops each to a square JPEG and returns the
 * cropped file through a listener. showImageOptions starts the flow with a choice dialog. The
 * camera path writes into a fixed file under external pictures storage, and the gallery path uses
 * PickConfig. Both paths hand the image to UCrop, with an output file in an internal pictures
 * folder. The host must forward its onActivityResult and onRequestPermissionsResult calls here,
 * because the picker reacts to camera results (3129), gallery picks, crop results and the storage
 * (2929) and camera (3029) permission requests only through them.
 */
package com.tallevan.sehatkahani.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tallevan.sehatkahani.utils.AppUtils;
import com.tallevan.sehatkahani.utils.DialogUtils;
import com.tallevan.sehatkahani.utils.PermissionUtils;
import com.sehatkahani.corp.app.R;
import com.yalantis.ucrop.UCrop;

import me.crosswall.photo.pick.PickConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPicker {
    private static final String TAG = "e";

    private Listener listener;
    private Fragment fragment;
    private Activity activity;
    private int selectionLimit;
    /**
     * Fixed camera output "img.jpg", reused for every capture and deleted once a crop completes.
     */
    private File cameraFile;
    /**
     * Internal folder files/pictures that receives the temporary crop output files.
     */
    private File picturesDir;

    public PhotoPicker(Fragment fragment, int selectionLimit) {
        this.fragment = fragment;
        this.selectionLimit = selectionLimit;

        prepareDirectories();
    }

    /**
     * Uses the activity when one is set, otherwise the fragment's context, so the fragment needs
     * to be attached when the picker is constructed.
     */
    private void prepareDirectories() {
        Context context;
        if (activity != null) {
            context = activity;
        } else {
            context = fragment.getContext();
        }

        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdir();
        }
        cameraFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img.jpg");

        // Crop results go to private internal storage rather than the external pictures directory
        // where the camera writes.
        picturesDir = new File(context.getFilesDir().getAbsoluteFile() + "/pictures");

        if (!picturesDir.exists()) {
            picturesDir.mkdir();
        }
    }

    private void openCamera() {
        if (PermissionUtils.hasCameraPermission((activity != null) ? activity : fragment.getActivity())) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile((activity != null) ? activity : fragment.getActivity(),
                        "com.sehatkahani.corp.app.provider",
                        cameraFile)
                );
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }

            // 3129 is the request code that onActivityResult matches for a finished capture.
            if (activity != null) {
                activity.startActivityForResult(intent, 3129);
            } else {
                fragment.startActivityForResult(intent, 3129);
            }
        } else {
            if (activity != null) {
                // Without camera permission the capture is not started. The request uses code
                // 3029, and onRequestPermissionsResult reopens the camera once it is granted.
                PermissionUtils.requestCameraPermission(activity, 3029);
            } else {
                PermissionUtils.requestCameraPermission(fragment, 3029);
            }
        }
    }

    private void openGallery() {
        if (PermissionUtils.hasStoragePermission((activity != null) ? activity : fragment.getActivity())) {
            PickConfig.Builder instance;
            if (activity != null) {
                instance = new PickConfig.Builder(activity);
            } else {
                instance = new PickConfig.Builder(fragment);
            }
            // selectionLimit is the pick mode: one photo or several, up to 30.
            instance.pickMode(selectionLimit);
            instance.maxPickSize(30);
            instance.spanCount(3);
            instance.toolbarColor(R.color.colorPrimary);
            // The picker's result is expected back in onActivityResult under
            // PickConfig.PICK_REQUEST_CODE.
            instance.build();

        } else {
            if (activity != null) {
                PermissionUtils.requestStoragePermission(activity, 2929);
            } else {
                PermissionUtils.requestStoragePermission(fragment, 2929);
            }
        }
    }

    /**
     * Applies one fixed crop setup: a square 1:1 aspect ratio, output of at most 1024 by 1024
     * pixels, JPEG compression, no bottom controls and the app's primary colors. When started from
     * a fragment, the crop result is delivered to that fragment under UCrop.REQUEST_CROP.
     */
    private void startCrop(UCrop from) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.withMaxResultSize(1024, 1024);
        options.withAspectRatio(1.0f, 1.0f);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setToolbarColor(ContextCompat.getColor((activity != null) ? activity : fragment.getContext(), R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor((activity != null) ? activity : fragment.getContext(), R.color.colorPrimaryDark));
        options.setActiveControlsWidgetColor(ContextCompat.getColor((activity != null) ? activity : fragment.getContext(), R.color.colorPrimary));

        from.withOptions(options);
        if (activity != null) {
            from.start(activity);
        } else {
            from.start(fragment.getActivity(), fragment);
        }
    }

    public void showImageOptions(boolean showRemove) {
        String[] items = showRemove ?
                new String[]{AppUtils.getString(R.string.capture_photo), AppUtils.getString(R.string.gallery), AppUtils.getString(R.string.remove), AppUtils.getString(R.string.cancel)}
                :
                new String[]{AppUtils.getString(R.string.capture_photo), AppUtils.getString(R.string.gallery), AppUtils.getString(R.string.cancel)};

        DialogUtils.showSingleChoiceDialog(((activity != null) ? activity : fragment.getActivity()), null, items,
                (dialog, which) -> {
                    // Indexes follow the items array: 0 is the camera, 1 is the gallery, and 2 is
                    // Remove only when showRemove is true. Otherwise index 2 is Cancel, and Cancel
                    // in either position matches no action.
                    switch (which) {
                        case 0: {
                            openCamera();
                            break;
                        }
                        case 1: {
                            openGallery();
                            break;
                        }
                        case 2: {
                            if (showRemove) {
                                confirmRemove();
                            }
                            break;
                        }
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3129 && resultCode == Activity.RESULT_OK) {
            try {
                // The crop reads the fixed camera file and writes to a fresh temp file such as
                // camera<random>.jpg in picturesDir.
                File file = File.createTempFile("camera", ".jpg", picturesDir);
                startCrop(UCrop.of(Uri.fromFile(cameraFile), Uri.fromFile(file)));
            } catch (IOException e) {
                // An IOException from creating the temp file is logged, and the flow stops with no
                // crop and no listener call.
                Logger.getInstance().logError(TAG, e.getMessage());
            }

        } else if (requestCode == PickConfig.PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Paths picked from the gallery
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAYLIST);

            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                // A crop is started for every selected path, each writing to its own temp file
                // whose suffix is the original name, e.g. "photo.png" becomes
                // gallery<random>photo.png.
                for (String path : selectedPhotos) {
                    File imageFile = new File(path);
                    try {
                        File file = File.createTempFile("gallery", imageFile.getName(), picturesDir);
                        startCrop(UCrop.of(Uri.fromFile(imageFile), Uri.fromFile(file)));
                    } catch (IOException e) {
                        Logger.getInstance().logError(TAG, e.getMessage());
                    }
                }
            }

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // Cropped image is ready
            if (cameraFile.exists()) {
                // The raw capture is no longer needed once a crop has succeeded. This check also
                // runs after a gallery crop, when the camera file may not exist.
                cameraFile.delete();
            }

            if (listener != null) {
                // The listener gets the cropped output, not the original capture or gallery file.
                listener.onImageSelected(new File(UCrop.getOutput(data).getPath()));
            }
        }
    }

    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Storage is checked by reading the current permission state, whereas the camera branch
        // reads grantResults. On denial, each branch shows its rationale instead of retrying.
        if (requestCode == 2929 && PermissionUtils.hasStoragePermission((activity != null) ? activity : fragment.getActivity())) {
            openGallery();
        } else if (requestCode == 2929) {
            PermissionUtils.showStorageRationale((activity != null) ? activity : fragment.getActivity());
        } else if (requestCode == 3029 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (requestCode == 3029) {
            PermissionUtils.showCameraRationale((activity != null) ? activity : fragment.getActivity());
        }
    }

    public void confirmRemove() {
        // Asks for confirmation first. Only the Yes button reaches onRemove; No has a null
        // listener and just closes the dialog.
        Activity dialogActivity = ((activity != null) ? activity : fragment.getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
        builder.setTitle(AppUtils.getString(R.string.remove_image));
        builder.setMessage(AppUtils.getString(R.string.are_you_sure));
        builder.setPositiveButton(AppUtils.getString(R.string.yes), (dialog, which) -> {
            if (listener != null) {
                listener.onRemove();
            }
        });
        builder.setNegativeButton(AppUtils.getString(R.string.no), null);
        builder.show();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onRemove();

        void onImageSelected(File imageFile);
    }

}
