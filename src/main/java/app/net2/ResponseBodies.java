/*
 * Reads OkHttp response bodies as a stream or as a string. It decompresses with GZIP when the
 * Content-Encoding header is exactly "gzip"; the comparison is case-sensitive, so a differently
 * cased value is read as raw bytes.
 */
package app.net2;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseBodies {
    public static InputStream openBodyStream(Response response) throws IOException {
        ResponseBody body = response.body();
        if (TextUtils.equals(response.header("Content-Encoding"), "gzip")) {
            return new GZIPInputStream(body.byteStream());
        }
        return body.byteStream();
    }

    public static String readBodyString(Response response) throws IOException {
        ResponseBody body = response.body();
        if (!TextUtils.equals(response.header("Content-Encoding"), "gzip")) {
            return body.string();
        }
        // Gzip bodies are decoded as UTF-8. Non-gzip bodies go through body.string(), which uses
        // the charset the response declares.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(body.byteStream()), "UTF-8"));
        try {
            StringBuilder result = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return result.toString();
                }
                // Lines are joined without separators, so line breaks in a gzip body are dropped
                // from the result.
                result.append(line);
            }
        } finally {
            bufferedReader.close();
        }
    }
}
