package app.download.manager;

/**
 * Tells whether an HTTP status code is handled: 2xx codes other than 200, and 4xx/5xx codes.
 */
@Deprecated
public final class HttpStatus {

	/**
	 * True for 201–299 and 400–599, e.g. 204 or 503. False for 200, 1xx, 3xx and 600 or above.
	 */
	public static boolean isHandledStatus(int status) {
		return ((status >= HTTP_CREATED) && (status < HTTP_MULT_CHOICE))
				|| ((status >= HTTP_BAD_REQUEST) && (status < 600));
	}

	public static final int HTTP_CREATED = 201;

	public static final int HTTP_MULT_CHOICE = 300;

	public static final int HTTP_BAD_REQUEST = 400;

}
