package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's load callback, which no registry here serves: told when CropImageView has loaded and shows the image, or why it could not.
 */
public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
