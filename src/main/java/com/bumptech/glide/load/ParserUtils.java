/*
 * Runs a list of image header parsers in order over one image source and returns the first
 * definite answer, either an orientation or an image type. Each public entry adapts its source,
 * which is a rewindable file descriptor, an input stream or a byte buffer, into an IntParserCall
 * or TypeParserCall. runIntParsers or runTypeParsers then loops over the parsers until one returns
 * something other than -1 or UNKNOWN. The descriptor and stream adapters rewind their source after
 * each parser, so the next parser reads from the same position.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;

import stream.PooledBufferedInputStream;

public abstract class ParserUtils
{

    /**
     * Opens a fresh pooled buffered stream on the descriptor for each parser, closes it
     * afterwards, and rewinds the descriptor on both success and failure.
     */
    public static int getOrientation(List parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException
    {
        return runIntParsers(parsers, new IntParserCall()
        {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException
            {
                InputStream stream = null;
                int orientation;
                try
                {
                    stream = new PooledBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(stream, byteArrayPool);
                }
                catch (Throwable th)
                {
                    // A parser failure closes the stream with close errors ignored, rewinds and
                    // rethrows, so the remaining parsers are not tried.
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try
                {
                    stream.close();
                }
                catch (IOException ignored)
                {
                }
                // rewind the descriptor for the next reader
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }


    /**
     * A null stream gives -1. Streams without mark support are wrapped in a pooled buffer so that
     * mark and reset work.
     */
    public static int getOrientation(List parsers, final InputStream source, final ByteArrayPool byteArrayPool) throws IOException
    {
        if (source == null)
        {
            return -1;
        }
        InputStream bVar = source.markSupported() ? source : new PooledBufferedInputStream(source, byteArrayPool);
        // each parser may read up to 5 MB before the stream is reset
        bVar.mark(5242880);

        final InputStream inputStream = bVar;
        return runIntParsers(parsers, new IntParserCall()
        {
            @Override
            public int parse(ImageHeaderParser imageHeaderParser) throws IOException
            {
                try
                {
                    return imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                } finally
                {
                    // The reset sits in finally, so it runs even when a parser throws and returns
                    // the stream to the mark for the next parser.
                    inputStream.reset();
                }
            }
        });
    }

    /**
     * -1 means a parser could not tell. An empty list, or -1 from every parser, gives -1. For
     * parsers returning -1, 6 and 3, the result is 6 and the third parser never runs.
     */
    private static int runIntParsers(List parsers, IntParserCall parserCall) throws IOException
    {
        for (int i = 0, size = parsers.size(); i < size; i++)
        {
            int result = parserCall.parse((ImageHeaderParser) parsers.get(i));
            if (result != -1)
            {
                return result;
            }
        }
        return -1;
    }

    private interface IntParserCall
    {
        int parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }


    /**
     * Same open, close and rewind sequence as the descriptor orientation lookup, but each parser
     * is asked for the image type.
     */
    public static ImageHeaderParser.ImageType getType(List parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException
    {
        return runTypeParsers(parsers, new TypeParserCall()
        {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException
            {
                InputStream stream = null;
                ImageHeaderParser.ImageType type;
                try
                {
                    stream = new PooledBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(stream);
                }
                catch (Throwable th)
                {
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try
                {
                    stream.close();
                }
                catch (IOException ignored)
                {
                }
                // rewind the descriptor for the next reader
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * A null stream gives UNKNOWN; otherwise the stream is marked once and reset after each
     * parser, as in the stream orientation lookup.
     */
    public static ImageHeaderParser.ImageType getType(List parsers, final InputStream inputStream2, final ByteArrayPool byteArrayPool) throws IOException
    {
        if (inputStream2 == null)
        {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream bVar = inputStream2.markSupported() ? inputStream2 : new PooledBufferedInputStream(inputStream2, byteArrayPool);
        // each parser may read up to 5 MB before the stream is reset
        bVar.mark(5242880);

        final InputStream inputStream = bVar;
        return runTypeParsers(parsers, new TypeParserCall()
        {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException
            {
                try
                {
                    return imageHeaderParser.getType(inputStream);
                } finally
                {
                    inputStream.reset();
                }
            }
        });
    }


    /**
     * No rewind happens between parsers here; each parser receives the same buffer object.
     */
    public static ImageHeaderParser.ImageType getType(List parsers, final ByteBuffer byteBuffer) throws IOException
    {
        if (byteBuffer == null)
        {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return runTypeParsers(parsers, new TypeParserCall()
        {
            @Override
            public ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException
            {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }

    /**
     * UNKNOWN plays the role that -1 plays for orientation: the first other result wins, and an
     * empty list gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType runTypeParsers(List parsers, TypeParserCall parserCall) throws IOException
    {
        for (int i = 0, size = parsers.size(); i < size; i++)
        {
            ImageHeaderParser.ImageType result = parserCall.parse((ImageHeaderParser) parsers.get(i));
            if (result != ImageHeaderParser.ImageType.UNKNOWN)
            {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface TypeParserCall
    {
        ImageHeaderParser.ImageType parse(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
