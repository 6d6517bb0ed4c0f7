/*
 * Runs one upload on its own thread: run calls initUpload, uploadChunks and verifyMd5 in that
 * order, then turns each exception into a final status. initUpload reads the remote file state
 * and, when resuming, loads the byte ranges already on the server into completedChunks; otherwise
 * it creates a new remote file. uploadChunks walks the gaps between those ranges through nextChunk
 * and sends each gap through UploadInputStream, which reports progress and watches the interrupt
 * flag. stopUpload stores the status to apply once the interruption is seen. The group counter is
 * raised in the constructor and lowered in run's finally block.
 */
package com.lanvilor.sdk.upload;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import apiclient.ApiProvider;
import com.lanvilor.sdk.exceptions.DuplicatedChunkException;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.upload.UploadInfo.UploadStatus;
import com.lanvilor.sdk.upload.exceptions.UploadCheckMD5Exception;
import com.lanvilor.sdk.upload.exceptions.UploadFileExistsException;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadThread extends Thread {
  private boolean resuming = false;
  private ChunkList completedChunks = null;
  private UploadInfo.UploadStatus pendingStatus = UploadInfo.UploadStatus.PAUSED;
  private final UploadThreadGroup group;
  private final UploadService service;
  private AtomicBoolean interruptRequested = new AtomicBoolean(false);
  private UploadInfo info;

  public UploadThread(final UploadThreadGroup aGroup, final UploadInfo aInfo, final UploadService aService) {
    super(aGroup, "upload thread: " + aInfo.getName());
    service = aService;
    group = aGroup;
    info = aInfo;
    group.increment();
  }

  /**
   * Finds the next range starting at or after mark that is not covered by the already uploaded chunks.
   * The range is at most segmentMax bytes long. Returns null when nothing is left to upload.
   */
  private Chunk nextChunk(final long mark, final ChunkList chunks, final long length, final int segmentMax) {
    // When no chunk lies ahead, the result is capped by the bytes left after mark and by
    // segmentMax. The chunks are expected in ascending start order, since the scan stops at the
    // first one beginning past lastMark. For length 100, segmentMax 30 and chunks [0,20) and
    // [50,60), mark 0 gives (20,30), mark 50 gives (60,30), mark 90 gives (90,10), and mark 100
    // gives null.
    int availableMax = (int) Math.min(length - mark, segmentMax);
    long lastMark = mark;
    boolean merged = false;
    if (chunks != null) {
      for (Chunk chunk : chunks) {
        if (lastMark < chunk.start) {
          availableMax = (int) Math.min(chunk.start - lastMark, segmentMax);
          merged = true;
          break;
        }
        long chunkEnd = chunk.start + chunk.length;
        if (lastMark < chunkEnd) {
          lastMark = chunkEnd;
        }
      }
    }

    if (lastMark >= length) {
      return null;
    }

    // Without a gap before a later chunk, the size is capped again by what remains after lastMark,
    // because lastMark may have moved past mark.
    if (!merged) {
      availableMax = (length - lastMark < availableMax) ? (int) (length - lastMark) : availableMax;
    }
    return new Chunk(lastMark, availableMax);
  }

  /**
   * Call "create or check" file on remote side. This method check resuming case. If resuming is
   * possible it will load information about uploaded chunks and store it in completedChunks list.
   * @throws NotAllowedConnectionException
   * @throws NotAllowedRequestExecution
   * @throws RestIOException
   * @throws RestJsonSyntaxException
   * @throws RestStatusCodeException
   * @throws UploadFileExistsException thrown if file already uploaded and resuming not required
   */
  private void initUpload()
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException, UploadFileExistsException {
    Log.d("UploadThread", "initUpload: " + info.getName());
    String fileStatus;
    if (!TextUtils.isEmpty(info.getUploadId())) {
      try {
        FileInfo fi = ApiProvider.getInstance(service).getFilesBuilder().getFile(info.getUploadId());
        info.setMediaFile(fi);
        fileStatus = fi.getStatus();
      } catch (ResourceNotFoundException e) {
        fileStatus = "deleted";
      }
    } else {
      fileStatus = "deleted";
    }

    // Any status other than these three leaves resuming false, so a new remote file is created, as
    // for "deleted".
    switch (fileStatus) {
      case ("normal"): {
        setUploadStatus(UploadStatus.COMPLETED);
        throw new UploadFileExistsException();
      }
      case ("incomplete"): {
        resuming = true;
        break;
      }
      case ("deleted"): {
        break;
      }
    }

    if (resuming) {
      ChunkList result = null;
      String map = ApiProvider.getInstance(service).getUploadBuilder().getUploadStatus(info.getUploadId());
      if (!TextUtils.isEmpty(map)) {
        // Text up to "=" is dropped, and each "a-b" range is inclusive. For example "x=0-1048575"
        // becomes Chunk(0, 1048576). Ranges that are malformed or non-numeric are skipped.
        String[] parts = map.split("=");
        if (parts.length == 2) {
          map = parts[1];
        }
        result = new ChunkList();
        String[] ranges = TextUtils.split(map, ",");
        for (String value : ranges) {
          String[] range = TextUtils.split(value, "-");
          if ((range != null) && (range.length == 2)) {
            try {
              result.add(new Chunk(Long.valueOf(range[0]), Long.valueOf(range[1]) - Long.valueOf(range[0]) + 1));
            } catch (NumberFormatException ignore) {
            }
          }
        }
      }
      // A blank status leaves completedChunks null, and nextChunk then treats the whole file as
      // unsent.
      completedChunks = result;
    }
    setUploadStatus(UploadStatus.STARTING);
    // The size is taken from the local file when unknown. File.length returns 0 for a missing
    // file.
    if (info.getSize() <= 0) {
      File localFile = new File(info.getLocalFileName());
      info.setSize(localFile.length());
      saveField(UploadProvider.Field.SIZE);
    }

    // The MD5 is computed by a separate service; verifyMd5 later waits until it has been stored.
    if (TextUtils.isEmpty(info.getLocalMD5()) && TextUtils.isEmpty(info.getLocalMD5())) {
      service.startService(new Intent(service, UpdateMd5IntentService.class).putExtra("id", info.getLocalId()));
    }

    // Only a fresh upload creates a remote file. Its id is saved at once so a later run can resume
    // it.
    if (!resuming) {
      FileInfo fi = ApiProvider.getInstance(service).getUploadBuilder().initUpload(info.getName(), info.getFolderId(), info.getSize());
      info.setUploadId(fi.getId());
      info.setMediaFile(fi);
      saveField(UploadProvider.Field.UPLOAD_ID);

      service.addFile(fi);
    }
  }

  private void saveField(UploadProvider.Field f) {
    service.getUploadProvider().updateFields(info, f);
  }

  /**
   * Stores the byte position and broadcasts it as an "upload.status" progress intent carrying the
   * whole info.
   */
  private void updateProgress(long aProgress) {
    Log.d("UploadThread", "updateProgress: " + info.getName() + " - " + String.valueOf(aProgress));
    info.setProgress(aProgress);
    saveField(UploadProvider.Field.PROGRESS);
    Intent intent = new Intent("upload.status");
    intent.putExtra("status.type", "status.type.progress");
    intent.putExtra("upload.info", info);
    service.sendBroadcast(intent);
  }

  private void verifyMd5() throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException, UploadCheckMD5Exception, InterruptedException {
    // The record is reloaded because the local MD5 is written by the other service.
    info = service.getUploadProvider().getUploadById(info.getLocalId());
    if (info != null) {
      FileInfo fi = ApiProvider.getInstance(service).getFilesBuilder().getFile(info.getUploadId());
      info.setMediaFile(fi);
      String remoteMd5 = fi.getMd5();
      String localMd5 = info.getLocalMD5();

      // Polls every 100 ms until the MD5 is stored. If the record disappears meanwhile, localMd5
      // becomes null and the check below fails.
      if (TextUtils.isEmpty(localMd5)) {
        // wait until the local MD5 has been calculated
        while (true) {
          Thread.sleep(100);
          UploadInfo info = service.getUploadProvider().getUploadById(this.info.getLocalId());
          if (info != null && TextUtils.isEmpty(info.getLocalMD5())) {
            continue;
          }

          localMd5 = info != null ? info.getLocalMD5() : null;
          break;
        }
      }

      // The comparison ignores case. A missing server MD5 always fails.
      if (TextUtils.isEmpty(remoteMd5) || !remoteMd5.equalsIgnoreCase(localMd5)) {
        Log.e("UploadThread", String.format("Check MD5 for '%s' fail: server=%s local=%s", info.getUploadId(), remoteMd5, localMd5));
        throw new UploadCheckMD5Exception();
      } else {
        setUploadStatus(UploadStatus.COMPLETED);
      }
    }
  }

  /**
   * Upload file content in chunks, skipping chunks already present on the server.
   * While sending each chunk it update progress in database and send status broadcast.
   * @throws NotAllowedConnectionException
   * @throws NotAllowedRequestExecution
   * @throws RestIOException
   * @throws RestStatusCodeException
   * @throws UploadInterruptedException
   * @throws IOException
   */
  private void uploadChunks()
      throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, UploadInterruptedException,
      IOException {
    final File file = new File(info.getLocalFileName());
    // The length is read once, so the bytes sent match the file as it was at this point.
    final long length = file.length();
    long mark = 0;

    setUploadStatus(UploadStatus.IN_WORK);

    final int segmentMax;
    synchronized (service.getUploadManager()) {
      segmentMax = service.getUploadManager().segmentSizeMax;
    }

    Chunk chunk = nextChunk(mark, completedChunks, length, segmentMax);

    // With nothing left to send, the method returns and run goes on to verifyMd5.
    if (chunk == null) {
      return;
    }

    // upload mark
    mark = chunk.start;
    while (chunk != null) {
      // The interrupt is checked between chunks. The stream also checks it during each read.
      if (isInterrupted()) {
        throw new UploadInterruptedException();
      }

      mark = (chunk.start > mark) ? chunk.start : mark;

      // A new stream is opened at the chunk start for every chunk and is always closed, even when
      // the send fails.
      UploadInputStream instream = new UploadInputStream(file, mark);
      try {
        ApiProvider.getInstance(service).getUploadBuilder().uploadChunk(info.getUploadId(), instream, chunk.start, chunk.length, length);
      } finally {
        IOUtils.closeQuietly(instream);
      }
      // Progress is the end offset of the chunk just sent, not a count of bytes sent in this run.
      mark += chunk.length;
      updateProgress(mark);

      chunk = nextChunk(chunk.start + chunk.length, completedChunks, length, segmentMax);
    }
  }

  public UploadInfo getInfo() {
    return info;
  }

  public void setUploadStatus(UploadInfo.UploadStatus s) {
    // Repeating the current status does nothing: no write, no broadcast.
    if (info.getStatus() == s) {
      return;
    }

    if (s == UploadInfo.UploadStatus.ERROR) {
      // The ERROR path expects error info to be filled in already, as run does before setting it.
      Log.e("UploadThread", String.format("setUploadStatus [ERROR]: %s (%s) %s", info.getName(), info.getErrorInfo().getCode(), info.getErrorInfo().getMessage()));
    } else {
      Log.d("UploadThread", "setUploadStatus: " + info.getName() + " - " + s.toString());
    }
    info.setStatus(s);

    service.getUploadProvider().updateFields(info, UploadProvider.Field.STATUS, UploadProvider.Field.ERROR_INFO);
    // The field is replaced by the stored record. If that record was deleted, the resulting
    // IllegalStateException ends run through its outer catch.
    info = service.getUploadProvider().getUploadById(info.getLocalId());
    if (info != null) {
      service.broadcastStatus(info);
    } else {
      throw new IllegalStateException("UploadInfo is null");
    }
  }

  /**
   * pendingStatus is set before interrupting so run's interrupted path applies it. join blocks the
   * caller until run has finished.
   */
  public void stopUpload(UploadInfo.UploadStatus status) {
    pendingStatus = status;
    if (!isInterrupted()) {
      interrupt();
      try {
        join();
      } catch (InterruptedException ignore) {
      }
    }
  }

  @Override
  public void interrupt() {
    // The flag stays set even after a thrown InterruptedException clears the thread's own
    // interrupt status, so isInterrupted keeps reporting true.
    interruptRequested.set(true);
    super.interrupt();
  }

  @Override
  public boolean isInterrupted() {
    return interruptRequested.get() || super.isInterrupted();
  }

  @Override
  public void run() {
    try {
      try {
        initUpload();
        uploadChunks();
        verifyMd5();
      } catch (InterruptedException | InterruptedIOException e) {
        setUploadStatus(pendingStatus);
      } catch (NotAllowedConnectionException e) {
        setUploadStatus(UploadInfo.UploadStatus.WAIT_CONNECT);
      } catch (RestIOException | IOException e) {
        // A timeout waits 30 s before WAIT_CONNECT. An interrupted cause applies pendingStatus
        // instead.
        Throwable cause = e.getCause();
        if (cause instanceof SocketTimeoutException) {
          Log.w("UploadThread", "Wait before restart upload segment");
          SystemClock.sleep(30000L);
          setUploadStatus(UploadInfo.UploadStatus.WAIT_CONNECT);
        } else if (cause instanceof InterruptedIOException || (cause instanceof InterruptedException)) {
          setUploadStatus(pendingStatus);
        } else {
          setUploadStatus(UploadInfo.UploadStatus.WAIT_CONNECT);
        }
      } catch (DuplicatedChunkException e) {
        Log.w("UploadThread", "Wait before restart upload segment");
        SystemClock.sleep(30000L);
        setUploadStatus(UploadInfo.UploadStatus.WAIT_CONNECT);
      } catch (UploadFileExistsException e) {
        setUploadStatus(UploadInfo.UploadStatus.COMPLETED);
      } catch (ForsharedSdkException e) {
        // The exception class name and message are kept in the record's error info before ERROR is
        // stored.
        UploadInfo.ErrorInfo errorInfo = info.getErrorInfo();
        errorInfo.setCode(e.getClass().getName());
        errorInfo.setMessage(e.getMessage());
        setUploadStatus(UploadInfo.UploadStatus.ERROR);
      }
    } catch (IllegalStateException e) {
      Log.e("UploadThread", e.getMessage());
    } finally {
      // Runs on every exit, so the group count drops and the service can start another worker.
      group.decrement();
      service.startWorker(false);
    }
  }

  protected static class UploadInterruptedException extends InterruptedException {
  }

  private static class ChunkList extends ArrayList<Chunk> {
  }

  private static class Chunk {
    public long start = 0;
    public long length = 0;

    Chunk(long start, long length) {
      this.start = start;
      this.length = length;
    }
  }

  /**
   * Reads go through the FileChannel so its position tracks the file offset reached. Progress is
   * reported each time that offset has advanced by progressUpdateDelta since the last report; with
   * delta 524,288 and a last report at 0, a position of 600,000 reports and the next report needs
   * at least 1,124,288.
   */
  private class UploadInputStream extends FileInputStream {
    private long lastReportedPosition = 0;
    private FileChannel channel = null;

    public UploadInputStream(File file, long startMark) throws IOException {
      super(file);
      channel = getChannel();
      channel.position(startMark);
    }

    /**
     * isInterrupted here is the upload thread's method. The check is turned into an
     * InterruptedIOException because read may only throw IOException.
     */
    private void checkInterrupted() throws InterruptedStreamException {
      try {
        if (isInterrupted()) {
          throw new UploadInterruptedException();
        }
      } catch (UploadInterruptedException e) {
        Log.i("UploadInputStream", "Upload was interrupted");
        throw new InterruptedStreamException();
      }
    }

    private void reportProgress() throws IOException {
      long pos = channel.position();
      if (pos >= (lastReportedPosition + service.getUploadManager().progressUpdateDelta)) {
        updateProgress(pos);
        lastReportedPosition = pos;
      }
    }

    @Override
    public int read(byte[] b) throws IOException {
      checkInterrupted();
      ByteBuffer buff = ByteBuffer.wrap(b);
      int res = channel.read(buff);
      reportProgress();
      return res;
    }

    @Override
    public long skip(long byteCount) throws IOException {
      // The channel position is moved, and the distance actually moved is returned.
      long before = channel.position();
      channel.position(before + byteCount);
      return channel.position() - before;
    }

    @Override
    public int read(byte[] b, int offset, int byteCount) throws IOException {
      checkInterrupted();
      ByteBuffer buff = ByteBuffer.wrap(b, offset, byteCount);
      int res = channel.read(buff);
      reportProgress();
      return res;
    }
  }

  /**
   * Extends InterruptedIOException so it fits read's signature and reaches run's interrupted path.
   */
  private static class InterruptedStreamException extends InterruptedIOException {
  }
}
