package com.lanvilor.sdk.apis;

import android.net.Uri;
import android.text.TextUtils;

import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.exceptions.BadResponseException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;

import java.io.IOException;

import app.net2.FormParams;
import app.net2.Md5Utils;
import app.net2.ResponseBodies;

import okhttp3.Response;

public class AuthRequestBuilder extends BaseRequestBuilder {

    public AuthRequestBuilder(RequestExecutor executor) {
        super(executor);
    }

    /**
     * Executes a request for an authorization token without retries.
     *
     * @param path   request path
     * @param method request method
     * @param params form parameters to use as request data.
     * @return raw response of the request
     */
    protected Response executeTokenRequest(String path,
                                           RequestExecutor.Method method,
                                           FormParams params) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        Uri uri = buildUriWithBase(path, getApiPath());
        HttpRequest request = buildRequest(uri, method, params);
        request.setNoRetry(true);
        request.setAuthRetriesLeft(0);
        return executeRaw(request);
    }

    /**
     * Perform loginWithCredentials for API under account owning by <code>login</code>
     *
     * @param login    user's login
     * @param password user's password
     * @return newly issued session token
     */
    public String loginWithCredentials(String login, String password) throws NotAllowedConnectionException,
            NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
        getSession().setBusy(true);

        try {
            getSession().resetSession();
            FormParams params = new FormParams();
            params.put("sauth_login", login);
            params.put("sauth_password", Md5Utils.saltedMd5(password));

            // POST sends the credentials as the form body, out of the URL.
            Response response = executeTokenRequest("oauth/token", RequestExecutor.Method.POST, params);
            String contentType = response.header("Content-Type");
            if (contentType == null) {
                contentType = "";
            }
            if (!TextUtils.isEmpty(contentType) && contentType.startsWith("application/x-www-form-urlencoded")) {
                String token;
                try {
                    token = ResponseBodies.readBodyString(response).trim();
                } catch (IOException e) {
                    throw new RestIOException(e);
                }

                getSession().saveSession(login, token);

                return token;
            } else {
                response.close();
                throw new BadResponseException(new Exception("Bad response content type: " + contentType));
            }
        } finally {
            getSession().setBusy(false);
        }
    }

    /**
     * Perform loginWithCredentials for API under 3rd party <code>service</code> account owning by <code>token</code>
     *
     * @param service          3rd party service name
     * @param serviceToken     a service specific OAuth token
     * @param serviceTokenType A service specific OAuth type name
     * @return newly issued session token
     */
    public String loginWithServiceToken(String service, String serviceToken, String serviceTokenType)
            throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException,
            RestStatusCodeException {
        getSession().setBusy(true);

        try {
            getSession().resetSession();

            FormParams params = new FormParams();
            params.put("sauth_service", service);
            params.put("sauth_token", serviceToken);
            if (!TextUtils.isEmpty(serviceTokenType)) {
                params.put("sauth_token_type", serviceTokenType);
            }

            String login = serviceToken;
            String token;

            Response response = executeTokenRequest("oauth/token", RequestExecutor.Method.GET, params);
            try {
                token = ResponseBodies.readBodyString(response).trim();
            } catch (IOException e) {
                throw new RestIOException(e);
            }

            getSession().saveSession(login, token);

            return token;
        } finally {
            getSession().setBusy(false);
        }
    }

}
