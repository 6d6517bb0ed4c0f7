/*
 * One GraphRequest callback serving two kinds of request, chosen by type. Type 0 treats the data
 * as a list of reports and, on a successful response, calls a() on each report. Any other type
 * passes the data, cast to DeviceAuthDialog, and the response to DeviceAuthDialog.F1.
 */
package instrument;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.login.DeviceAuthDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import errors.ExceptionHandler;
import util.Checks;

public final class ReportSendCallback implements GraphRequest.Callback {
    /**
     * 0 means data is a List of InstrumentData. Any other value means data is a DeviceAuthDialog.
     */
    public final int type;
    public final Object data;

    public ReportSendCallback(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        switch (this.type) {
            case 0:
                List<InstrumentData> list = (List<InstrumentData>) this.data;
                // When SyncCallbacks is disabled by ExceptionHandler, the response is ignored.
                if (!ExceptionHandler.isDisabled(SyncCallbacks.class)) {
                    try {
                        Checks.checkParameterNotNull(list, "$validReports");
                        Checks.checkParameterNotNull(graphResponse, "response");
                        try {
                            // Reports are handled only when d() returns null and the JSON's
                            // "success" is true. A null body or false skips the loop.
                            if (graphResponse.d() == null) {
                                JSONObject responseJson = graphResponse.f();
                                if (Checks.areEqual(responseJson == null ? null : Boolean.valueOf(responseJson.getBoolean("success")), Boolean.TRUE)) {
                                    for (InstrumentData instrumentData : list) {
                                        instrumentData.a();
                                    }
                                }
                            }
                            return;
                        } catch (JSONException unused) {
                            // A body without a boolean "success" throws JSONException and is
                            // ignored.
                            return;
                        }
                    } catch (Throwable th) {
                        // Any other failure, including a null argument, is passed to
                        // ExceptionHandler under SyncCallbacks.
                        ExceptionHandler.handleThrowable(th, SyncCallbacks.class);
                        return;
                    }
                } else {
                    return;
                }
            default:
                DeviceAuthDialog.F1((DeviceAuthDialog) this.data, graphResponse);
                return;
        }
    }
}
