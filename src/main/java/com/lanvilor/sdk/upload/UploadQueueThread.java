/*
 * Runs one background loop that starts queued uploads as UploadThread workers and handles pause,
 * resume and cancel requests for them. run waits until canTransfer allows uploads, moves
 * restartable records back into the queue once, then repeats processQueue, which starts workers
 * per upload type within global and per-type limits and then sleeps on wakeSignal. The control
 * methods change a record's status through applyStatus, which saves it, broadcasts it and calls
 * wakeUp, so the loop checks the queue again at once instead of after the 60-second wait. Workers
 * live in per-type child groups of uploadsGroup, which is also the lock for walking that tree.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import apiclient.ApiProvider;
import com.lanvilor.sdk.client.ConnectionHelper;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
  Выполняет основную логику закачивания данных.
 */
public class UploadQueueThread extends Thread {

    private UploadService uploadService;

    /**
     * Root of the group tree that holds every worker started here; run's finally block interrupts
     * this whole tree.
     */
    private final UploadThreadGroup uploadsGroup = new UploadThreadGroup("UploadsGroup");

    /**
     * Blocks the loop between passes for up to 60 seconds; wakeUp releases it early.
     */
    private ThreadSignal wakeSignal;

    /**
     * The signal's wait swallows InterruptedException, which clears the thread's interrupt status.
     * This flag keeps the stop request visible afterwards.
     */
    private final AtomicBoolean interruptRequested = new AtomicBoolean(false);

    public UploadQueueThread( UploadService service ) {
        super("UploadWorkerThread");
        wakeSignal = new ThreadSignal();
        uploadService = service;
    }

    /**
     * Uploads may start only when this thread is not interrupted, the connection type set in the
     * options allows uploads now, and the network is available.
     */
    private boolean canTransfer() {
        // Calls the overridden isInterrupted, so a stop request still counts after the signal's
        // wait has cleared the thread's own interrupt flag.
        return !isInterrupted() &&
               ConnectionHelper.isConnectionAllowed( ApiProvider.getInstance( uploadService ).getOptions().getConnectionType() ) &&
               ConnectionHelper.isNetworkAvailable(false);
    }

    /**
     * Returns the child group whose name matches the type, ignoring case, or creates a new child
     * of uploadsGroup; searching and creating under one lock means a second caller finds the group
     * the first one made.
     */
    private UploadThreadGroup findOrCreateGroup(String type ) {
        synchronized(uploadsGroup) {
            ThreadGroup[] groups = new ThreadGroup[ uploadsGroup.activeGroupCount() ];
            int count = uploadsGroup.enumerate( groups,  true );
            for( int i = 0; i < count; i++  ) {
                if ( groups[i] instanceof UploadThreadGroup &&
                     groups[i].getName().equalsIgnoreCase( type ) ) {
                    return (UploadThreadGroup)groups[i];
                }
            }
            return new UploadThreadGroup( uploadsGroup, type );
        }
    }

    /**
     * Called once from run before the main loop, to put records in a restartable status back into
     * the queue.
     */
    private void requeueRestartable() {
        for( UploadInfo info : ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads(
                UploadInfo.UploadStatus.ELIGIBLE_FOR_RESTART_STATUS, (String)null, Integer.MAX_VALUE )) {
            info.setStatus( UploadInfo.UploadStatus.IN_QUEUE );
            ((UploadDbHelper) uploadService.getUploadProvider()).updateUpload( info );

        }
    }

    /**
     * Each pass first queues the records that were waiting for a network, then walks the queued
     * types and starts workers until a limit is reached, and only then waits on wakeSignal; the
     * outer loop ends as soon as transfers are no longer allowed.
     */
    private void processQueue() {

        while( canTransfer() ) {

            //Устанавливаем в очередь все загрузки, ожидающие выхода в сеть.
            for( UploadInfo info : ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads( EnumSet.of( UploadInfo.UploadStatus.WAIT_CONNECT ), (String)null, Integer.MAX_VALUE )) {
                info.setStatus( UploadInfo.UploadStatus.IN_QUEUE );
                ((UploadDbHelper) uploadService.getUploadProvider()).updateUpload( info );
            }

            //Получаем перечень типов закачек, ожидающих обработку.
            String types[] = ((UploadDbHelper) uploadService.getUploadProvider()).getUploadTypes( EnumSet.of(UploadInfo.UploadStatus.IN_QUEUE ));
            if ( types.length > 0 ) {

                //Пытемся запустить закачку для каждого типа.
                for ( String type : types ) {
                    // Starts one worker per iteration until a limit or an empty queue stops it.
                    // For example, with activeMaxAll 3, two workers running and a type maximum of
                    // 1 with none of that type running, one worker starts and the next check sees
                    // 3 of 3 and breaks.
                    for ( ;; ) {
                        boolean start = false;

                        // Locked on this thread, so the limit check and the decision to start are
                        // not interleaved with another check on the same object.
                        synchronized(this) {
                            if ( canTransfer() ) {
                                int totalCurrent = uploadsGroup.getTotalCount();
                                UploadSettings manager = uploadService.getUploadManager();
                                int activeMaxAll;
                                synchronized( manager ) {
                                    activeMaxAll = manager.activeMaxAll;
                                }
                                if ( totalCurrent < activeMaxAll ) {
                                    UploadSettings typeManager = uploadService.getUploadManager();
                                    boolean typeEnabled;
                                    synchronized( typeManager ) {
                                        UploadSettings.TypeLimit typeState = typeManager.typeLimits.get( type );
                                        typeEnabled = typeState != null && typeState.isEnabled();
                                    }
                                    // The type flag set to true by pauseAll and cancelAll blocks
                                    // new starts for that type; a missing TypeLimit entry counts
                                    // as not set.
                                    start = !typeEnabled &&
                                           findOrCreateGroup(type).getTotalCount() < uploadService.getUploadManager().getTypeMaxActive(type);
                                }
                            }
                        }
                        if ( !start ) break;

                        UploadInfo info = null;
                        // Takes at most one queued record of this type per iteration; when none is
                        // left, the inner loop moves on to the next type.
                        UploadInfo infos[] = ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads( EnumSet.of(UploadInfo.UploadStatus.IN_QUEUE ), type, 1 );
                        if ( infos.length > 0 ) info = infos[0];

                        if ( info == null ) {
                            Log.d("UploadWorkerThread", String.format( "Skip[%s]: nextUpload", type ) );
                            break;
                        }

                        UploadThread uploadThread = new UploadThread( findOrCreateGroup( info.getUploadType() ), info, uploadService );
                        uploadThread.setUploadStatus( UploadInfo.UploadStatus.STARTING );
                        uploadThread.start();
                        // Short pause after each start before the limits are counted again.
                        SystemClock.sleep( 100 );
                    }
                    Log.d("UploadWorkerThread", String.format( "Skip[%s]: checkStartUpload", type ) );
                }
            }

            //Дожидаемся сигнала пробуждения или таймаута.
            wakeSignal.awaitRelease();
        }
    }

    /**
     * Looks for a live worker with this local id in the whole group tree and tells it to stop with
     * the given status; if no worker is running for that id, nothing happens.
     */
    private void updateThreadStatus( long nId, UploadInfo.UploadStatus status ) {
        UploadThread workThread = null;
        synchronized( uploadsGroup ) {
            Thread[] threads = new Thread[ uploadsGroup.activeCount() ];
            int count = uploadsGroup.enumerate( threads, true );
            for ( int i = 0; i < count; i++  ) {
                if ( threads[i] instanceof UploadThread && ((UploadThread)threads[i]).getInfo().getLocalId() == nId ) {
                    workThread = (UploadThread)threads[i];
                    break;
                }
            }
        }

        if ( workThread != null ) {
            workThread.stopUpload( status );
        }
    }

    private void interruptGroup(){
        synchronized( uploadsGroup ) {
            uploadsGroup.interrupt();
        }
    }

    /**
     * Does nothing for a null record or one already in the target status, so repeated requests
     * cause no extra saves, broadcasts or wakeups.
     */
    private void applyStatus(UploadInfo info, UploadInfo.UploadStatus status) {
        if ( info != null && info.getStatus() != status) {
            info.setStatus( status );
            ((UploadDbHelper) uploadService.getUploadProvider()).updateUpload( info );
            uploadService.broadcastStatus(info);

            wakeUp();
        }
    }

    public void cancelUpload(long nId) {
        UploadInfo info = ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById( nId );
        if ( info != null &&
             UploadInfo.UploadStatus.MAY_CANCEL_STATUS.contains( info.getStatus() ) ) {

            updateThreadStatus( nId, UploadInfo.UploadStatus.CANCEL );
            // Reads the record again after stopping the worker, so the compare and save in
            // applyStatus work on the current row rather than on the earlier snapshot.
            applyStatus( ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById(nId), UploadInfo.UploadStatus.CANCEL );

        }
    }

    public void cancelAll(String type ) {
        // Blocks new starts of this type while its uploads are cancelled one by one; the finally
        // block clears the flag even if the loop throws.
        uploadService.getUploadManager().setTypeEnabled( type, true );
        try {
            for(UploadInfo info : ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads(
                    UploadInfo.UploadStatus.MAY_CANCEL_STATUS, type, Integer.MAX_VALUE ) ) {

                long nId = info.getLocalId();
                updateThreadStatus( info.getLocalId(), UploadInfo.UploadStatus.CANCEL );
                applyStatus( ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById(nId), UploadInfo.UploadStatus.CANCEL );
            }
        } finally {
            uploadService.getUploadManager().setTypeEnabled(type, false);
        }
    }

    public void pauseUpload( long nId ) {
        UploadInfo info = ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById( nId );
        if ( info != null ) {
            if ( UploadInfo.UploadStatus.ACTIVE_STATUS.contains( info.getStatus() ) ) {
                updateThreadStatus( nId, UploadInfo.UploadStatus.PAUSED );
                applyStatus(((UploadDbHelper) uploadService.getUploadProvider()).getUploadById(nId),UploadInfo.UploadStatus.PAUSED );
            }
        }
    }

    public void pauseAll(String type) {

        // Unlike cancelAll, the type flag stays set after this method, so no new upload of this
        // type starts until resumeAll clears it.
        uploadService.getUploadManager().setTypeEnabled( type, true );
        for(UploadInfo info : ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads(UploadInfo.UploadStatus.ACTIVE_STATUS, type, Integer.MAX_VALUE ) ) {
            long nId = info.getLocalId();
            updateThreadStatus( info.getLocalId(), UploadInfo.UploadStatus.PAUSED );
            applyStatus( ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById(nId),UploadInfo.UploadStatus.PAUSED );
        }
    }

    public void resumeUpload( long nId ) {
        UploadInfo info = ((UploadDbHelper) uploadService.getUploadProvider()).getUploadById( nId );
        if ( info != null &&
            UploadInfo.UploadStatus.MAY_RESUME_STATUS.contains( info.getStatus() ) ) {
            // Only puts the record back into the queue; processQueue starts it on its next pass,
            // which applyStatus triggers through wakeUp.
            applyStatus( info, UploadInfo.UploadStatus.IN_QUEUE );
        }
    }

    public void resumeAll( String type ) {
        uploadService.getUploadManager().setTypeEnabled( type, false );
        for(UploadInfo info : ((UploadDbHelper) uploadService.getUploadProvider()).queryUploads(UploadInfo.UploadStatus.MAY_RESUME_STATUS, type, Integer.MAX_VALUE ) ) {
            applyStatus( info, UploadInfo.UploadStatus.IN_QUEUE );
        }
    }

    @Override
    public void interrupt() {
        // Sets the flag before interrupting and waking, so the loop sees the stop request once its
        // wait returns.
        interruptRequested.set(true);
        super.interrupt();
        wakeUp();
    }

    @Override
    public boolean isInterrupted() {
        return interruptRequested.get() || super.isInterrupted();
    }

    public void wakeUp() {
        Log.d("UploadWorkerThread", "wakeUp");
        wakeSignal.release();
    }

    @Override
    public void run() {
        // The receiver listens for the "uploads.change" action and gets a reference to this
        // thread; it is registered for the whole life of run.
        BroadcastReceiver uploadChangeReceiver = new UploadCheckStatusReceiver(this);

        IntentFilter filter = new IntentFilter("uploads.change");
        uploadService.registerReceiver(uploadChangeReceiver, filter);

        try {
            if ( !ConnectionHelper.isNetworkAvailable(false) ) {
                // With no network at start, any stored connection state is cleared before the
                // first wait.
                ConnectionHelper.clearConnectionState();
            }

            while( !canTransfer() && !isInterrupted() ) {
                wakeSignal.awaitRelease();
            }

            if ( !isInterrupted() ) requeueRestartable();

            while( !isInterrupted() ) {
                while( !canTransfer() && !isInterrupted() ) {
                    wakeSignal.awaitRelease();
                }
                processQueue();
            }
        }
        catch(Exception e) {
            Log.e("UploadWorkerThread", e.getMessage(), e);
        }
        finally {
            // Interrupts every worker in the tree when the loop ends, whether normally or through
            // an exception.
            interruptGroup();
        }

        uploadService.unregisterReceiver(uploadChangeReceiver);
    }
}
