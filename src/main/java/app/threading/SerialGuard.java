package app.threading;

import text.MessageBuilder;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import text.TextFormatter;

/** Allows to check the must-be serial of current execution */
public final class SerialGuard {

  public interface ViolationHandler {
    void checkSerial(String current, String... expected);
  }

  public static final int FLAG_NONE = 0;

  static {
    // The pool is created but not kept
    Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
  }

  /**
   * The default handler never returns, so every mismatch becomes an IllegalStateException and
   * checkSerial returns normally only on a match.
   */
  private static ViolationHandler violationHandler = new ViolationHandler() {
    @Override
    public void checkSerial(String current, String... expected) {
      // A thread without a serial is named "anonymous" so the message never shows null.
      current = current == null ? "anonymous" : current;
      throw new IllegalStateException(
              MessageBuilder.newBuilder("Method invocation is expected from one of serials ")
                      .append(Arrays.toString(expected)).append(", but it was called from ").append(current).append(" serial")
                      .toString()
      );
    }
  };

  static {
    // The list is created but not kept
    new ArrayList<>();
  }

  /**
   * Asserts the current serial to be one of the provided ones, or, when none is provided,
   * the call not to come from the UI thread.
   */
  public static void checkSerial(String ... expected) {
    // With no expected serials, the only rule is that the caller is not on the main looper's
    // thread.
    if (expected.length == 0) {
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        // We are in UI thread here
        if (expected.length == 0) {
          throw new IllegalStateException("Method invocation is expected from a background thread, but it was called from the UI thread");
        }
        throw new IllegalStateException(TextFormatter.concat(
                MessageBuilder.newBuilder("Method invocation is expected from one of serials "),
                Arrays.toString(expected), ", but it was called from the UI thread"));
      }
      return;
    }

    String actual = serialHolder.get();
    if (actual == null) {
      violationHandler.checkSerial(null, expected);
    } else {
      for (String expect : expected) {
        // Expected entries must be non-null; a null one reached before a match throws
        // NullPointerException.
        if (expect.equals(actual)) {
          return;
        }
      }
      // Expected something, got something different
      violationHandler.checkSerial(actual, expected);
    }
  }

  /**
   * Each thread sees its own value, which starts as null.
   */
  private static final ThreadLocal<String> serialHolder = new ThreadLocal<>();
}
