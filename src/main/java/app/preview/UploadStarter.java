/*
 * When run, asks the Api singleton to cancel simple uploads and then camera uploads. The private
 * constructor makes INSTANCE the only instance.
 */
package app.preview;

import com.lanvilor.sdk.wrapper.Api;

public final class UploadStarter implements Runnable {

    public static final UploadStarter INSTANCE = new UploadStarter();

    @Override
    public void run() {
        Api.getInstance().cancelUploads(Api.UploadType.SIMPLE_UPLOAD);
        Api.getInstance().cancelUploads(Api.UploadType.CAMERA_UPLOAD);
    }

    private UploadStarter() {
    }

}
