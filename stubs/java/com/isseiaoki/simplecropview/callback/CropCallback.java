package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for SimpleCropView's crop callback, which no registry here serves: handed the cropped Bitmap, or why cropping failed.
 */
public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
