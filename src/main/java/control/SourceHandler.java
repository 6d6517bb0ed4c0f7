package control;

import android.net.Uri;

import app.download.DownloadTask;

import com.lanvilor.sdk.download.core.BadHttpResponseException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * Network side of a download: resolves the download URI, reads the content size, fetches ranges
 * and the remote checksum. DownloadController provides the implementation.
 */
public interface SourceHandler {

    void requestContentSize(DownloadTask task)
            throws BadHttpResponseException, NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException;

    Response executeGet(Uri uri, Map<String, String> params) throws IOException;

    String getMd5(DownloadTask task)
            throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException;

    Uri resolveDownloadUri(DownloadTask task);
}
