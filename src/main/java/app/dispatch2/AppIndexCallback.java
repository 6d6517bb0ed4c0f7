package app.dispatch2;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;

import support.LogWriter;

public final class AppIndexCallback implements GraphRequest.Callback {
   public static final AppIndexCallback INSTANCE = new AppIndexCallback();

   @Override
   public final void onCompleted(GraphResponse response) {
      LogWriter.Companion.log(LoggingBehavior.APP_EVENTS, AppIndexer.getTag(), "App index sent to FB!");
   }

   private AppIndexCallback() {
   }
}
