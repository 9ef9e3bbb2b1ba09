package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the PhotoPicker library (the fork with setOpenCamera / setCrop). start() opens
 * PhotoPickerActivity: with setOpenCamera (or setCrop) for request 101, which returns the shot's
 * path under "CAMEAR_PATH"; otherwise for request 233, which returns the ticked paths under
 * "SELECTED_PHOTOS". setCrop acts as setOpenCamera (no cropping); setShowCamera and
 * setPreviewEnabled are accepted and do nothing.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final int CROP_CODE = 101;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    public static final String KEY_CAMEAR_PATH = "CAMEAR_PATH";
    static final String EXTRA_PHOTO_COUNT = "PHOTO_COUNT";
    static final String EXTRA_OPEN_CAMERA = "OPEN_CAMERA";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {

        private int photoCount = 9;
        private boolean openCamera;
        private ArrayList<String> selected = new ArrayList<>();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        public PhotoPickerBuilder setOpenCamera(boolean openCamera) {
            this.openCamera = openCamera;
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            this.openCamera |= crop;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_PHOTO_COUNT, photoCount);
            intent.putExtra(EXTRA_OPEN_CAMERA, openCamera);
            intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            activity.startActivityForResult(intent, openCamera ? CROP_CODE : REQUEST_CODE);
        }
    }
}
