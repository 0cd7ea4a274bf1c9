package n4;

/**
 * Stand-in for SimpleCropView's load callback (short name n4.c_2), which no registry here serves:
 * told when CropImageView has loaded and shows the image, or why it could not.
 */
public interface c_2 {

    void onSuccess();

    void onError(Throwable e);
}
