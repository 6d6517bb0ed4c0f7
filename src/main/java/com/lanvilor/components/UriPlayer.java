package com.lanvilor.components;

import android.net.Uri;

/**
 * A player that is given the address of what it plays; setting it starts playback.
 */
public interface UriPlayer extends IMediaPlayer {

    void setUri(Uri uri);
}
