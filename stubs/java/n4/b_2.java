package n4;

import android.graphics.Bitmap;

/**
 * Stand-in for SimpleCropView's crop callback (short name n4.b_2), which no registry here serves:
 * handed the cropped Bitmap, or why cropping failed.
 */
public interface b_2 {

    void a(Bitmap cropped);

    void onError(Throwable e);
}
