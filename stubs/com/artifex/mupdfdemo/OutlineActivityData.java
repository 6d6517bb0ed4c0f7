// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.OutlineActivityData: the outline
// state shared with the outline screen, kept in one slot.
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    private static OutlineActivityData singleton;

    public static OutlineActivityData get() {
        if (singleton == null) {
            singleton = new OutlineActivityData();
        }
        return singleton;
    }

    public static void set(OutlineActivityData data) {
        singleton = data;
    }
}
