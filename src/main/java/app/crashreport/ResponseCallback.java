/*
 * Graph request callback whose behaviour is chosen by callbackType. Type 0 treats target as
 * InstrumentData and calls its a() when the response reports success. Every other type passes
 * target and the response to DeviceAuthDialog.E1.
 */
package app.crashreport;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.login.DeviceAuthDialog;

import org.json.JSONException;
import org.json.JSONObject;

import preconditions.Checks;

public final class ResponseCallback implements GraphRequest.Callback {
    /**
     * target must match callbackType, or the cast in onCompleted throws ClassCastException.
     */
    public ResponseCallback(Object target, int callbackType) {
        this.callbackType = callbackType;
        this.target = target;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        switch (callbackType) {
            case 0: {
                // the uploaded instrument data is cleared once the server reports success
                InstrumentData instrumentData = (InstrumentData) target;
                Checks.checkNotNullParameter(instrumentData, "$instrumentData");
                Checks.checkNotNullParameter(response, "response");
                try {
                    // a() runs only when response.d() is null and the JSON body has "success" set
                    // to true. A null body compares null with TRUE and fails, and a JSONException,
                    // such as a missing "success" key, skips a().
                    if (response.d() == null) {
                        JSONObject object = response.f();
                        if (Checks.areEqual(object == null ? null : Boolean.valueOf(object.getBoolean("success")),
                                Boolean.TRUE)) {
                            instrumentData.a();
                        }
                    }
                } catch (JSONException e) {}
                return;
            }
            default:
                DeviceAuthDialog.E1((DeviceAuthDialog) target, response);
                return;
        }
    }

    public final int callbackType;
    public final Object target;
}
