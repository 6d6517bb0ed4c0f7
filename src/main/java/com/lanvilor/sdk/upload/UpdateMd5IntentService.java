/*
 * Computes the MD5 of an upload's local file on the IntentService worker thread and records it in
 * the upload database. The intent carries the upload's row id. The record is read and the file
 * hashed, then the record is read again and only its MD5 field is written.
 */
package com.lanvilor.sdk.upload;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import com.lanvilor.utils.Md5Utils;

public class UpdateMd5IntentService extends IntentService {

    public static final int NO_ID = 0;

    private UploadProvider provider = null;

    public UpdateMd5IntentService() {
        super("UpdateMd5IntentService");
    }

    public UploadProvider getProvider() {
        if (provider == null) {
            // Fetched lazily once and then cached; the casts in onHandleIntent hold because this
            // is the only place the field is assigned.
            provider = UploadDbHelper.getInstance(this);
        }
        return provider;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 marks a missing extra, and any negative id is ignored.
        final long id = intent.getLongExtra("id", -1L);

        if (id < 0) {
            return;
        }

        UploadInfo uploadInfo = ((UploadDbHelper) getProvider()).getUploadById(id);

        if (uploadInfo == null) {
            return;
        }

        String md5 = null;

        try {
            md5 = Md5Utils.fileMd5(uploadInfo.getLocalFileName());
        } catch (IOException e) {
            Log.e(UpdateMd5IntentService.class.getSimpleName(), "Cannot calculate md5", e);
        }

        if (md5 != null) {
            // Re-read after hashing, which can take a while, so the update applies to the current
            // row and a row deleted in the meantime is skipped.
            uploadInfo = ((UploadDbHelper) getProvider()).getUploadById(id);

            if (uploadInfo == null) {
                return;
            }

            uploadInfo.setLocalMD5(md5);

            ((UploadDbHelper) getProvider()).updateFields(uploadInfo, new UploadProvider.Field[]{UploadProvider.Field.MD5});
        }

    }
}
