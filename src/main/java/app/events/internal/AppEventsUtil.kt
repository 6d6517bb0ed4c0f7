/*
 * Static helpers callable from Java: they render HTML strings by API level, turn error responses
 * into ApiError, classify HTTP method names, build an upload GraphRequest, and persist app events.
 * Both persist methods run the same read-modify-write cycle on PersistedEventsStore: they load the
 * accumulator, add events, then save. @Synchronized on the object keeps two such cycles from
 * interleaving. Both return early while CrashShieldHandler marks this class as crashing, and they
 * hand any throwable to it rather than rethrowing.
 */
package app.events.internal

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.Html
import android.text.TextUtils
import android.util.Log
import app.net2.GsonFactory
import app.net2.ResponseBodies
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.appevents.AccessTokenAppIdPair
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.lanvilor.sdk.models.ApiError
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import okhttp3.Response

object AppEventsUtil {
    // Attribute resource ids
    @JvmField
    val attrIdsPrimary = intArrayOf(
        2130969220,
        2130969280,
        2130969285,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969290,
        2130969291,
        2130969296
    )

    // Attribute resource ids
    @JvmField
    val attrIdsSecondary = intArrayOf(
        2130968644,
        2130968755,
        2130968757,
        2130968759,
        2130968761,
        2130968763,
        2130968771,
        2130968953,
        2130969156,
        2130969168
    )

    @JvmStatic
    fun fromHtmlCompat(text: CharSequence?): CharSequence? {
        // Only String input is parsed as HTML. Other CharSequence values are returned unchanged,
        // and null takes this else branch and returns null.
        return if (text is String) {
            // Legacy mode on API 24+ gives the same result as the one-argument overload used on
            // older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
            }
        } else {
            text
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun parseErrorResponse(response: Response): ApiError? {
        // A non-empty X-Body header takes precedence, and the response body is only read when the
        // header is absent or empty.
        var body = response.header("X-Body")
        if (TextUtils.isEmpty(body)) {
            body = ResponseBodies.readBodyString(response)
        }

        // A missing Content-Type becomes empty, which matches neither prefix below, so it reaches
        // the logging branch.
        val contentType = response.header("Content-Type") ?: ""

        if (!TextUtils.isEmpty(body)) {
            when {
                // A prefix match still accepts types with parameters, such as "application/json;
                // charset=utf-8".
                contentType.startsWith("application/json") -> {
                    try {
                        return GsonFactory.getGson().fromJson(body, ApiError::class.java)
                    } catch (e: JsonSyntaxException) {
                        Log.e("Sdk4ErrorHelper", e.message, e)
                    }
                }
                contentType.startsWith("application/x-www-form-urlencoded") -> {
                    try {
                        // For example, "code=42&message=Not+found" yields code "42" and message
                        // "Not found", since URLDecoder turns '+' into a space. Pairs without '='
                        // are skipped, and for a repeated key the last value wins.
                        val params = body.orEmpty().split("&")
                        val map = HashMap<String, String>()
                        params.forEach { p ->
                            val sep = p.indexOf('=')
                            if (sep >= 0) {
                                val key = URLDecoder.decode(p.substring(0, sep), "UTF-8")
                                val value = URLDecoder.decode(p.substring(sep + 1), "UTF-8")
                                map[key] = value
                            }
                        }
                        // A key missing from the form leaves that ApiError field null.
                        return ApiError(
                            map["code"],
                            map["message"],
                            ""
                        )
                    } catch (e: UnsupportedEncodingException) {
                        Log.e("Sdk4ErrorHelper", e.message, e)
                    }
                }
                else -> {
                    Log.e("Sdk4ErrorHelper", "Response body: \n$body")
                }
            }
        }
        // Reached when the body is empty, the JSON fails to parse, or the content type is not
        // handled.
        return null
    }

    @JvmStatic
    fun isWriteMethod(method: String): Boolean {
        // The match is case-sensitive, so "post" returns false.
        return when (method) {
            "POST", "PATCH", "PUT", "DELETE", "MOVE" -> true
            else -> false
        }
    }

    @JvmStatic
    fun isFlagEnabled(): Boolean {
        return null == true
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun newStagingResourceRequest(
            accessToken: AccessToken, file: Uri, callback: GraphRequest.Callback): GraphRequest {
        var resource: GraphRequest.ParcelableResourceWithMimeType<*>? = null
        val path = file.path
        if ("file".equals(file.scheme, ignoreCase = true) && path != null) {
            // Throws FileNotFoundException when the path cannot be opened, which is why the method
            // declares it.
            val descriptor = ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
            // Both schemes are labelled image/png whatever the file actually holds.
            resource = GraphRequest.ParcelableResourceWithMimeType(descriptor, "image/png")
        } else if ("content".equals(file.scheme, ignoreCase = true)) {
            resource = GraphRequest.ParcelableResourceWithMimeType(file, "image/png")
        }
        // Any other scheme, or a file Uri with no path, leaves resource null.
        if (resource == null) {
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }

        val parameters = Bundle(1)
        parameters.putParcelable("file", resource)

        return GraphRequest(
                accessToken,
                "me/staging_resources",
                parameters,
                HttpMethod.POST,
                callback)
    }

    @JvmStatic
    fun isUnsafeMethod(method: String): Boolean = method != "GET" && method != "HEAD"

    @JvmStatic
    @Synchronized
    fun persistEvent(key: AccessTokenAppIdPair, events: SessionEvents) {
        if (CrashShieldHandler.isObjectCrashing(AppEventsUtil::class.java)) {
            return
        }

        try {
            val accumulator = PersistedEventsStore.accumulator()
            accumulator.add(key, events.getEvents())
            PersistedEventsStore.save(accumulator)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AppEventsUtil::class.java)
        }
    }

    @JvmStatic
    @Synchronized
    fun persistAllEvents(eventsToPersist: SessionEventMap) {
        if (CrashShieldHandler.isObjectCrashing(AppEventsUtil::class.java)) {
            return
        }

        try {
            val accumulator = PersistedEventsStore.accumulator()
            for (key in eventsToPersist.keys()) {
                // accumulate events for each key
                val events = checkNotNull(eventsToPersist[key]).getEvents()
                accumulator.add(key, events)
            }
            // All keys are saved in one write, after every key has been accumulated.
            PersistedEventsStore.save(accumulator)
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, AppEventsUtil::class.java)
        }
    }
}
