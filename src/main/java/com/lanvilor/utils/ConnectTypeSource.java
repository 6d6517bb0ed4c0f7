package com.lanvilor.utils;

import async.ConnectSource;

public class ConnectTypeSource implements ConnectSource {

    /**
     * The constructor is package-private, so only code in com.lanvilor.utils creates instances.
     */
    ConnectTypeSource(ConnectType type) {

    }

}
