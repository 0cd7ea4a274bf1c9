package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import f1.d0_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import z0.b_2;

/**
 * Reads data from image headers without consuming the stream.
 */
public final class a_2 {
    public static int a(List<ImageHeaderParser> parsers,
                                    final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool)
            throws IOException {

        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new d0_2(
                            new FileInputStream(rewinder.a().getFileDescriptor()),
                            byteArrayPool);
                    return parser.b(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {}
                    }
                    rewinder.a();
                }
            }
        });
    }

    public static int b(
            List<ImageHeaderParser> parsers, InputStream is, final b_2 byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            is = new d0_2(is, byteArrayPool);
        }

        InputStream markWrapped = is;
        markWrapped.mark(5242880 /*5mb*/);
        return c(
                parsers,
                new f_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.b(markWrapped, byteArrayPool);
                        } finally {
                            markWrapped.reset();
                        }
                    }
                });
    }

    private static int c(List<ImageHeaderParser> parsers,
                                             f_2 parser) throws IOException {
        // -1 marks an unknown orientation
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            final int orientation = parser.a(imageHeaderParser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType d(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final b_2 byteArrayPool)
            throws IOException {


        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        try {
                            is = new d0_2(
                                    new FileInputStream(rewinder.a().getFileDescriptor()),
                                    byteArrayPool);
                            return parser.c(is);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {}
                            }
                            rewinder.a();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType e(
            List<ImageHeaderParser> parsers, InputStream is, final b_2 byteArrayPool)
            throws IOException {

        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new d0_2(is, byteArrayPool);
        }

        final InputStream markWrapped = is;
        markWrapped.mark(5 * 1024 * 1024);
        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.c(markWrapped);
                        } finally {
                            markWrapped.reset();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType f(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return g(
                parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        return parser.a(byteBuffer);
                    }
                });
    }

    private static ImageHeaderParser.ImageType g(
            List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.a(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
