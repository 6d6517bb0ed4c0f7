/*
 * Contract for a job host to receive intents, check cancellation by job id, and finish jobs.
 */
package app.ipc2;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallback {

    void onIntentReceived(Intent intent);
    boolean isJobCancelled(int jobId);
    void finishJob(JobParameters jobParameters, boolean needsReschedule);
}
