package net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that streams the next contentLength bytes of an input stream (one upload chunk),
 * so the chunk is never held in memory. The stream is read once and is not closed here: the
 * caller owns it.
 */
public class StreamRequestBody extends RequestBody {
    private final MediaType contentType;
    private final InputStream inputStream;
    private final long contentLength;

    public StreamRequestBody(String contentType, InputStream inputStream, long contentLength) {
        this.contentType = MediaType.parse(contentType);
        this.inputStream = inputStream;
        this.contentLength = contentLength;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(inputStream);
        long remaining = contentLength;
        while (remaining > 0) {
            long read = source.read(sink.buffer(), remaining);
            if (read == -1) {
                throw new IOException("Stream ended " + remaining + " bytes before the end of the chunk");
            }
            remaining -= read;
            sink.emitCompleteSegments();
        }
    }
}
