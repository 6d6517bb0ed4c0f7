/*
 * Concrete service that takes the upload manager from CameraUploadManagerProvider before the base
 * class sets up its observers. It also has a builder that creates intents aimed at this class.
 */
package com.lanvilor.upload;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class CameraUploadService_ extends CameraUploadService {

    public static CameraUploadService_.CameraUploadServiceBuilder_ createBuilder(Context context) {
        return new CameraUploadService_.CameraUploadServiceBuilder_(context);
    }

    @Override
    public void onCreate() {
        // The assignment comes before super.onCreate, so the manager exists before the base class
        // registers observers that call it.
        this.uploadManager = CameraUploadManagerProvider.getInstance(this);
        super.onCreate();
    }

    public static final class CameraUploadServiceBuilder_ extends ServiceIntentBuilder<CameraUploadService_.CameraUploadServiceBuilder_> {
        public CameraUploadServiceBuilder_(Context context) {
            super(context, CameraUploadService_.class);
        }
    }
}
