/*
 * Asks a list of image header parsers, in order, for an image's orientation or type, and returns
 * the first definite answer, or -1 or UNKNOWN when no parser has one. Each public method adapts
 * one source (a rewindable file descriptor, an InputStream or a ByteBuffer) to an
 * OrientationReader or TypeReader. A shared loop then calls that reader once per parser. The
 * descriptor and stream readers restore the source between parsers so each parser reads from the
 * start.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

/**
 * Reads data from image headers without consuming the stream.
 */
public final class a_2 {
    /**
     * For each parser, rewinds the descriptor and opens a fresh buffered stream on it; the finally
     * block closes that stream and rewinds again, so the next parser and the caller find the
     * descriptor at its start even if a parser throws.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers,
                                    final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {

        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                            byteArrayPool);
                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {}
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(
            List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return -1;
        }

        // Replaying the header for each parser needs mark/reset, so a stream that lacks it is
        // wrapped in a buffered stream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        InputStream markWrapped = is;
        // The 5 MiB limit (5 * 1024 * 1024 = 5242880 bytes) bounds how far a parser may read;
        // under the InputStream contract, reset may fail once more than that has been read.
        markWrapped.mark(5242880 /*5mb*/);
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientation(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(markWrapped, byteArrayPool);
                        } finally {
                            // Runs even when the parser throws, returning the stream to the mark
                            // for the next parser or the caller.
                            markWrapped.reset();
                        }
                    }
                });
    }

    /**
     * List order is priority. For parsers [A, B] where A returns -1 and B returns 6, the result is
     * 6 and later parsers are not called. An empty list returns -1, and an IOException from a
     * reader ends the loop.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers,
                                             OrientationReader reader) throws IOException {
        // -1 marks an unknown orientation
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            final int orientation = reader.getOrientation(imageHeaderParser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same rewind-open-close-rewind scheme as the descriptor form of getOrientation, applied to
     * type detection.
     */
    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
            throws IOException {


        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {}
                            }
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool)
            throws IOException {

        // Mirrors the stream form of getOrientation: a null stream gives UNKNOWN, and otherwise
        // the stream is wrapped if needed, marked at 5 MiB and reset after each parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        final InputStream markWrapped = is;
        markWrapped.mark(5 * 1024 * 1024);
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(markWrapped);
                        } finally {
                            markWrapped.reset();
                        }
                    }
                });
    }

    /**
     * The same buffer goes to every parser, and this method saves or restores no position between
     * parsers.
     */
    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        return parser.getType(byteBuffer);
                    }
                });
    }

    /**
     * The first parser returning anything other than UNKNOWN decides the result; when all return
     * UNKNOWN, or the list is empty, UNKNOWN is returned.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(
            List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            ImageHeaderParser.ImageType type = reader.getType(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Lets one loop in getOrientationInternal serve both the descriptor and the stream sources.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Plays the same role for getTypeInternal across the descriptor, stream and buffer sources.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }
}
