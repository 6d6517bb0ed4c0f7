package app.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

/**
 * Выбор спецификации протокола для SSLSockets
 *
 * <p>При ошибке соединения позволяет повторить попытку со следующей подходящей спецификацией.</p>
 */
public final class ConnectionSpecSelector {
    /**
     * State only moves forward: each call continues after the spec chosen last, so every spec is
     * tried at most once, in list order.
     */
    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Picks the first spec from nextModeIndex on whose isCompatible(sslSocket) is true. Example with [A, B,
     * C]: if A fails, B is used and nextModeIndex becomes 2, so the next call can only use C.
     */
    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec result = null;
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                result = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        // No spec is left to try. The message lists the specs and the socket's enabled protocols.
        if (result == null) {
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback="
                    + isFallback + ", modes=" + connectionSpecs + ", supported protocols="
                    + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        // Computed for the specs after the chosen one; shouldRetryOnFailure allows a retry only
        // when this is true.
        needsFallback = isFallbackPossible(sslSocket);
        // isFallback is false on the first attempt and true after any call to
        // shouldRetryOnFailure.
        Internal.instance.apply(result, sslSocket, isFallback);
        return result;
    }

    private boolean isFallbackPossible(SSLSocket socket) {
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Отмечает следующие попытки как резервные и возвращает true,
     * если после ошибки {@code e} стоит повторить соединение со следующей спецификацией.
     */
    public boolean shouldRetryOnFailure(IOException e) {
        // Set before the checks, so even a call that returns false marks later attempts as
        // fallback.
        isFallback = true;

        // Retry only if another connection spec fits the socket.
        if (!needsFallback) return false;

        // Protocol errors, interruptions and timeouts (SocketTimeoutException is an
        // InterruptedIOException), certificate failures and unverified peers are not retried.
        if (e instanceof ProtocolException) return false;

        if (e instanceof InterruptedIOException) return false;

        if (e instanceof SSLHandshakeException) {
            if (e.getCause() instanceof CertificateException) return false;
        }
        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        // Only the remaining handshake and SSL protocol failures allow a retry; any other
        // IOException returns false.
        return e instanceof SSLHandshakeException || e instanceof SSLProtocolException;
    }

    /**
     * Index of the first spec not yet tried.
     */
    private int nextModeIndex = 0;
    private final List<ConnectionSpec> connectionSpecs;

    private boolean needsFallback;
    private boolean isFallback;
}
