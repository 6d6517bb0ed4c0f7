/*
 * A string map for form fields that refuses null values and turns its entries into an OkHttp form
 * body.
 */
package app.net2;

import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

@Deprecated
public class FormParams extends HashMap<String, String> {
    @Override
    public String put(String name, String value) {
        // A null value is neither stored nor removes an earlier value for the same name.
        if (value == null) {
            return null;
        }
        return super.put(name, value);
    }

    public RequestBody toFormBody() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : keySet()) {
            // Values are percent-encoded here with URLEncoder and added as already encoded, while
            // keys are added as given. Field order follows HashMap iteration.
            formBuilder.addEncoded(key, URLEncoder.encode(get(key)));
        }
        return formBuilder.build();
    }
}
