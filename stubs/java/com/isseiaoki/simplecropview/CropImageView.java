/*
 * Decodes an image through the ContentResolver, draws the crop frame over it and cuts the frame
 * out, scaled to the output size. When a thumbnail is shown, a crop without a source Uri cuts from
 * that thumbnail, while SimpleCropView crops from the full-size source image.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for SimpleCropView's CropImageView, which no registry here serves. It loads the image
 * from its Uri through the ContentResolver, shows it with the crop frame drawn over it, and crops
 * it to the frame: for RATIO_9_16 the largest centred 9:16 rectangle, for FREE (the default) the
 * whole image, or the initial frame rectangle when one is given (in image pixels). The crop is
 * scaled, keeping its shape, to fit the output width and height set. The frame is not moved by
 * touch. Loading and cropping run on the calling thread; the callback is called before execute
 * returns.
 */
public class CropImageView extends ImageView {

    /**
     * Only two of SimpleCropView's crop modes exist here; the library also has FIT_IMAGE, SQUARE,
     * other fixed ratios such as RATIO_4_3, CUSTOM and circle modes.
     */
    public enum CropMode { FREE, RATIO_9_16 }

    /**
     * The library's ShowMode also has SHOW_ON_TOUCH, which is absent here.
     */
    public enum ShowMode { NOT_SHOW, SHOW_ALWAYS }

    private static final int THUMBNAIL_MAX_SIDE = 1024;

    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.NOT_SHOW;
    private int outputWidth;
    private int outputHeight;

    private Bitmap shown;
    /** The crop frame in pixels of the shown bitmap. */
    private RectF frame;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
        handlePaint.setColor(Color.WHITE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        if (shown != null) {
            frame = frameFor(shown.getWidth(), shown.getHeight(), null);
            invalidate();
        }
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setOutputWidth(int width) {
        outputWidth = width;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public class LoadRequest {
        private final Uri uri;
        private RectF initialFrameRect;
        private boolean useThumbnail;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest initialFrameRect(RectF rect) {
            initialFrameRect = rect;
            return this;
        }

        public LoadRequest useThumbnail(boolean use) {
            useThumbnail = use;
            return this;
        }

        public void execute(LoadCallback callback) {
            try {
                int sample = useThumbnail ? sampleSizeFor(uri) : 1;
                Bitmap bitmap = decode(uri, sample);
                RectF initial = null;
                if (initialFrameRect != null) {
                    initial = new RectF(initialFrameRect.left / sample, initialFrameRect.top / sample,
                            initialFrameRect.right / sample, initialFrameRect.bottom / sample);
                }
                shown = bitmap;
                frame = frameFor(bitmap.getWidth(), bitmap.getHeight(), initial);
                setImageBitmap(bitmap);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess();
        }
    }

    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /** Crops the shown image, or the image at the source Uri when one is given. */
        public void execute(CropCallback callback) {
            Bitmap result;
            try {
                Bitmap source;
                RectF cropFrame;
                // Given a source Uri, the image is cropped to the mode's default frame, so neither
                // an initial frame rectangle nor the shown frame applies; SimpleCropView instead
                // maps the current frame onto the image at that Uri.
                if (sourceUri != null) {
                    source = decode(sourceUri, 1);
                    cropFrame = frameFor(source.getWidth(), source.getHeight(), null);
                } else {
                    if (shown == null || frame == null) {
                        throw new IllegalStateException("No image is loaded");
                    }
                    source = shown;
                    cropFrame = frame;
                }
                result = cropAndScale(source, cropFrame);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }

    private Bitmap decode(Uri uri, int sample) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No image Uri");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    /** The power of two that brings the image's longest side down to THUMBNAIL_MAX_SIDE. */
    private int sampleSizeFor(Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("No image Uri");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= THUMBNAIL_MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    /** The frame for an image of width x height: the initial rectangle kept inside it, or the mode's. */
    private RectF frameFor(int width, int height, RectF initial) {
        if (initial != null) {
            RectF rect = new RectF(initial);
            if (rect.intersect(0, 0, width, height) && rect.width() >= 1 && rect.height() >= 1) {
                return rect;
            }
        }
        if (cropMode == CropMode.RATIO_9_16) {
            float w = width;
            float h = width * 16f / 9f;
            if (h > height) {
                h = height;
                w = height * 9f / 16f;
            }
            float left = (width - w) / 2f;
            float top = (height - h) / 2f;
            return new RectF(left, top, left + w, top + h);
        }
        return new RectF(0, 0, width, height);
    }

    private Bitmap cropAndScale(Bitmap source, RectF cropFrame) {
        int left = Math.max(0, Math.round(cropFrame.left));
        int top = Math.max(0, Math.round(cropFrame.top));
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(cropFrame.width())));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(cropFrame.height())));
        Bitmap cropped = Bitmap.createBitmap(source, left, top, width, height);

        float scale = 1f;
        if (outputWidth > 0 && outputHeight > 0) {
            scale = Math.min((float) outputWidth / width, (float) outputHeight / height);
        } else if (outputWidth > 0) {
            scale = (float) outputWidth / width;
        } else if (outputHeight > 0) {
            scale = (float) outputHeight / height;
        }
        if (scale == 1f) {
            return cropped;
        }
        int outW = Math.max(1, Math.round(width * scale));
        int outH = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(cropped, outW, outH, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null || frame == null || getDrawable() == null) {
            return;
        }
        // Map the frame from bitmap pixels to the view, as the image itself is drawn.
        RectF onView = new RectF(frame);
        getImageMatrix().mapRect(onView);
        onView.offset(getPaddingLeft(), getPaddingTop());
        RectF image = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());

        canvas.drawRect(image.left, image.top, image.right, onView.top, dimPaint);
        canvas.drawRect(image.left, onView.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, onView.top, onView.left, onView.bottom, dimPaint);
        canvas.drawRect(onView.right, onView.top, image.right, onView.bottom, dimPaint);
        canvas.drawRect(onView, framePaint);

        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            float radius = 6 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(onView.left, onView.top, radius, handlePaint);
            canvas.drawCircle(onView.right, onView.top, radius, handlePaint);
            canvas.drawCircle(onView.left, onView.bottom, radius, handlePaint);
            canvas.drawCircle(onView.right, onView.bottom, radius, handlePaint);
        }
    }
}
