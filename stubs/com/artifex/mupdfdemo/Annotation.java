// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.Annotation: the markup kinds a
// text selection can be turned into.
package com.artifex.mupdfdemo;

public class Annotation {
    public enum Type {
        HIGHLIGHT, UNDERLINE, STRIKEOUT
    }
}
