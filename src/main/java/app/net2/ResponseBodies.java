package app.net2;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import okhttp3.B_2;
import okhttp3.D_2;

public class ResponseBodies {
    public static InputStream openBodyStream(B_2 response) throws IOException {
        D_2 body = response.b();
        if (TextUtils.equals(response.p("Content-Encoding"), "gzip")) {
            return new GZIPInputStream(body.b());
        }
        return body.b();
    }

    public static String readBodyString(B_2 response) throws IOException {
        D_2 body = response.b();
        if (!TextUtils.equals(response.p("Content-Encoding"), "gzip")) {
            return body.p();
        }
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(body.b()), "UTF-8"));
        try {
            StringBuilder result = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return result.toString();
                }
                result.append(line);
            }
        } finally {
            bufferedReader.close();
        }
    }
}
