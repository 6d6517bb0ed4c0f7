/*
 * Single shared callback for the Graph "me" request: a non-null JSON result is passed to
 * FacebookSignInProvider.saveUserInfo, and a null object is ignored.
 */
package com.lanvilor.social;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

public final class FacebookUserInfoCallback implements GraphRequest.GraphJSONObjectCallback {
    public static final FacebookUserInfoCallback INSTANCE = new FacebookUserInfoCallback();

    private FacebookUserInfoCallback() {
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        if (object != null) {
            FacebookSignInProvider.saveUserInfo(object);
        }
    }
}
