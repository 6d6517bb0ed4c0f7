package apiclient;

import android.content.Context;

import app.net2.AuthPreferences;
import app.net2.Options;

import com.lanvilor.sdk.apis.AuthRequestBuilder;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.apis.FoldersRequestBuilder;
import com.lanvilor.sdk.apis.NotificationsRequestBuilder;
import com.lanvilor.sdk.apis.SearchRequestBuilder;
import com.lanvilor.sdk.apis.SettingsRequestBuilder;
import com.lanvilor.sdk.apis.SuggestionsRequestBuilder;
import com.lanvilor.sdk.apis.UploadRequestBuilder;
import com.lanvilor.sdk.apis.UserApi;
import com.lanvilor.sdk.apis.UsersApi;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.client.callbacks.IHttpResponseHandler;
import com.lanvilor.sdk.upload.UploadManager;
import com.lanvilor.sdk.wrapper.Api;

import handler.ExceptionHandler;

import rest.Tasks;

/**
 * The SDK client: one request executor with its session and transport, and the request builders
 * of every API area over it. Api builds it with create; the download and upload services reach the
 * same instance through getInstance.
 */
public class ApiProvider {

    private static volatile ApiProvider instance;

    private final Context context;
    private final AuthPreferences authPreferences;
    private final RequestExecutor executor;
    private final AuthRequestBuilder authApi;
    private final FilesRequestBuilder filesBuilder;
    private final FoldersRequestBuilder foldersBuilder;
    private final SearchRequestBuilder searchBuilder;
    private final SettingsRequestBuilder settingsBuilder;
    private final NotificationsRequestBuilder notificationsBuilder;
    private final SuggestionsRequestBuilder suggestionsBuilder;
    private final UploadRequestBuilder uploadBuilder;
    private final UserApi userApi;
    private final UsersApi usersApi;

    private ApiProvider(Context context, String clientId, String clientSecret) {
        this.context = context.getApplicationContext();
        this.authPreferences = new AuthPreferences(this.context);
        this.authPreferences.setClientCredentials(clientId, clientSecret);
        this.executor = new RequestExecutor(this.context, new Tasks(), this.authPreferences);
        this.authApi = new AuthRequestBuilder(executor);
        this.filesBuilder = new FilesRequestBuilder(executor);
        this.foldersBuilder = new FoldersRequestBuilder(executor);
        this.searchBuilder = new SearchRequestBuilder(executor);
        this.settingsBuilder = new SettingsRequestBuilder(executor);
        this.notificationsBuilder = new NotificationsRequestBuilder(executor);
        this.suggestionsBuilder = new SuggestionsRequestBuilder(executor);
        this.uploadBuilder = new UploadRequestBuilder(executor);
        this.userApi = new UserApi(executor);
        this.usersApi = new UsersApi(executor);
    }

    /**
     * Builds a client for the given credentials. It becomes the one getInstance returns, so a
     * client rebuilt by Api.reset replaces the old one for the services too.
     */
    public static synchronized ApiProvider create(Context context, String clientId, String clientSecret) {
        ApiProvider client = new ApiProvider(context, clientId, clientSecret);
        instance = client;
        return client;
    }

    /**
     * The client Api uses. If Api has not built it yet, asking Api for a builder makes it do so now.
     */
    public static ApiProvider getInstance(Context context) {
        ApiProvider client = instance;
        if (client == null) {
            Api.getInstance().getFilesBuilder();
            client = instance;
        }
        return client;
    }

    public RequestExecutor getExecutor() {
        return executor;
    }

    /**
     * The executor's transport options (user agent, keep-alive timeout, connection type, gzip...).
     */
    public Options getOptions() {
        return executor.getSettings();
    }

    public void storeToken(String login, String token) {
        authPreferences.saveSession(login, token);
    }

    public void clearSession() {
        authPreferences.resetSession();
    }

    /**
     * The client's unique id, sent as Client-Unique-ID in debug mode; null clears it.
     */
    public void setClientId(String clientId) {
        authPreferences.setAltDomain(clientId);
    }

    /**
     * Every exception a request fails with is passed to the handler before it propagates.
     */
    public void setExceptionHandler(final ExceptionHandler exceptionHandler) {
        executor.setErrorListener(error -> exceptionHandler.handle(
                error instanceof Exception ? (Exception) error : new Exception(error)));
    }

    public void setResponseHandler(IHttpResponseHandler responseHandler) {
        executor.setResponseHandler(responseHandler);
    }

    public UploadManager getUploadManager() {
        return UploadManager.getInstance(context);
    }

    public AuthRequestBuilder getAuthApi() {
        return authApi;
    }

    public FilesRequestBuilder getFilesBuilder() {
        return filesBuilder;
    }

    public FoldersRequestBuilder getFoldersBuilder() {
        return foldersBuilder;
    }

    public SearchRequestBuilder getSearchBuilder() {
        return searchBuilder;
    }

    public SettingsRequestBuilder getSettingsBuilder() {
        return settingsBuilder;
    }

    public NotificationsRequestBuilder getNotificationsBuilder() {
        return notificationsBuilder;
    }

    public SuggestionsRequestBuilder getSuggestionsBuilder() {
        return suggestionsBuilder;
    }

    public UploadRequestBuilder getUploadBuilder() {
        return uploadBuilder;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public UsersApi getUsersApi() {
        return usersApi;
    }
}
