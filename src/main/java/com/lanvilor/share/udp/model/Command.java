/*
 * Three message kinds; their ordinals follow the order of declaration.
 */
package com.lanvilor.share.udp.model;

public enum Command {
    PING,
    PONG,
    POST
}
