/*
 * Logs a fixed "App index sent to FB!" message under the APP_EVENTS logging behaviour, tagged with
 * ViewIndexer's canonical name, when a Graph request finishes, ignoring the response. The private
 * constructor leaves INSTANCE as the only instance.
 */
package app.dispatch2;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.codeless.ViewIndexer;
import com.facebook.internal.Logger;

public final class AppIndexCallback implements GraphRequest.Callback {
   public static final AppIndexCallback INSTANCE = new AppIndexCallback();

   @Override
   public final void onCompleted(GraphResponse response) {
      Logger.Companion.log(LoggingBehavior.APP_EVENTS, ViewIndexer.class.getCanonicalName(), "App index sent to FB!");
   }

   private AppIndexCallback() {
   }
}
