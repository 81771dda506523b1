// Stand-in for the gallery picker com.github.nguyenhoanglam:ImagePicker (not served): start() opens
// ImagePickerActivity, which lets the system picker choose the images and copies them into files; the
// folder, title, root directory and camera settings belong to the library's own screens and are not used.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePicker {
    static final String EXTRA_MAX_SIZE = "maxSize", EXTRA_MULTIPLE = "multipleMode", EXTRA_PATHS = "paths";

    private final Activity activity;
    private final Intent intent;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker setFolderTitle(String folderTitle) {
        return this;
    }

    public ImagePicker setRootDirectoryName(String rootDirectoryName) {
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        intent.putExtra(EXTRA_MULTIPLE, multipleMode);
        return this;
    }

    /** Result comes to the activity's onActivityResult with request code 100. */
    public void start() {
        activity.startActivityForResult(intent, 100);
    }

    public static boolean shouldHandleResult(int requestCode, int resultCode, Intent data, int expectedRequestCode) {
        return requestCode == expectedRequestCode && resultCode == Activity.RESULT_OK && data != null;
    }

    public static ArrayList<Image> getImages(Intent data) {
        ArrayList<Image> images = new ArrayList<>();
        for (String path : data.getStringArrayListExtra(EXTRA_PATHS)) images.add(new Image(path));
        return images;
    }
}
