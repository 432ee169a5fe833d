package app.rest;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and tells the listener how many of its bytes have been read so far.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface Listener {
        //total is -1 when the server sends no length; done is true once the body is read to its end
        void update(long current, long total, boolean done);
    }

    private final ResponseBody mBody;
    private final Listener mListener;
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody body, Listener listener) {
        mBody = body;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mBody.contentType();
    }

    @Override
    public long contentLength() {
        return mBody.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mBody.source()) {
                long current = 0;

                @Override
                public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    current += read != -1 ? read : 0;
                    if (mListener != null) {
                        mListener.update(current, mBody.contentLength(), read == -1);
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
