/*
 * Click handler that runs the given ChapterActivity's back handling, the same as pressing back.
 */
package app.notification.message;

import android.view.View;

import com.lanvilor.activities.ChapterActivity;

public final class ChapterBackClickListener implements View.OnClickListener {
   public final ChapterActivity activity;

   public ChapterBackClickListener(ChapterActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
