/*
 * Wraps an OkHttp request body so that writing it reports progress. writeTo sends the wrapped body
 * through a forwarding sink that counts the bytes passing to the real sink and reports them as a
 * whole percent of contentLength.
 */
package app.rest;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and tells the listener how much of it has been written, in whole percent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(int percentCompleted);
    }

    private final RequestBody mBody;
    private final Listener mListener;

    public ProgressRequestBody(RequestBody body, Listener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mBody.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Read once per write; a length of 0 or -1 (unknown) means no progress is reported.
        final long total = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            long written = 0;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (mListener != null && total > 0) {
                    // Multiplies before dividing so the result is not truncated to 0; for example,
                    // 512 of 2048 bytes gives 25.
                    mListener.onProgress((int) (written * 100 / total));
                }
            }
        });
        mBody.writeTo(countingSink);
        // Pushes the bytes left in the wrapper's buffer through to the real sink; without this the
        // last bytes would not be written.
        countingSink.flush();
    }
}
