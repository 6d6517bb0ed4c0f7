package app.net2;

import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.A_2;
import okhttp3.q;

@Deprecated
public class FormParams extends HashMap<String, String> {
    @Override
    public String put(String name, String value) {
        if (value == null) {
            return null;
        }
        return super.put(name, value);
    }

    public A_2 toFormBody() {
        q.a_2 formBuilder = new q.a_2();
        for (String key : keySet()) {
            formBuilder.b(key, URLEncoder.encode(get(key)));
        }
        return formBuilder.c();
    }
}
