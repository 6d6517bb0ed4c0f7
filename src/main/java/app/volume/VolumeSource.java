/*
 * Abstract volume source whose nested listener receives onVolumeChanged with the source that
 * changed.
 */
package app.volume;

public abstract class VolumeSource {

    public static abstract class VolumeListener {
        public abstract void onVolumeChanged(VolumeSource vvs);
    }

}
