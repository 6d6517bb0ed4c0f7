package app.threading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/** Posts {@link Runnable}s to the main thread with a delay, counting the pending posts of each token */
public final class DelayedTokenQueue {
  private static final Map<String, Token> tokenCounts = new HashMap<String, Token>();
  private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void dispatchMessage (Message msg) {
      Runnable callback = msg.getCallback();
      if (callback != null && msg.obj instanceof Token) {
        callback.run();
        release((Token) msg.obj);
      } else {
        super.dispatchMessage(msg);
      }
    }
  };

  static void release(Token token) {
    synchronized (tokenCounts) {
      --token.refCount;
      if (token.refCount == 0) {
        // The entry goes only after the last pending post has run; if another Token now holds the
        // key, it is put back.
        Token currentToken = tokenCounts.remove(token.key);
        // Sanity check
        if (currentToken != token) {
          tokenCounts.put(token.key, currentToken);
        }
      }
    }
  }

  public static void postWithToken(String token, Runnable r, long delayMillis) {
    if ("".equals(token)) {
      mainHandler.postDelayed(r, delayMillis);
      return;
    }
    // Absolute uptime target, e.g. uptime 1000 ms plus a 250 ms delay runs at 1250.
    long targetTime = SystemClock.uptimeMillis() + delayMillis;
    Token tokenUse;
    synchronized (tokenCounts) {
      tokenUse = tokenCounts.get(token);

      if (tokenUse == null) {
        tokenUse = new Token(token);
        tokenCounts.put(token, tokenUse);
      }

      // Incremented under the lock, so a release cannot drop the entry between lookup and
      // increment.
      tokenUse.refCount++;
    }

    // The Token rides as the message obj so dispatchMessage can release its count after the callback
    // runs.
    mainHandler.postAtTime(r, tokenUse, targetTime);
  }

  private static final class Token {
    final String key;
    int refCount = 0;

    Token(String token) {
      this.key = token;
    }
  }
}
