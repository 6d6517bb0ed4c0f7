/*
 * A PrintStream whose underlying OutputStream drops every write, so anything printed to it is
 * discarded.
 */
package com.lanvilor.utils;

import java.io.OutputStream;
import java.io.PrintStream;

class NullPrintStream extends PrintStream {
    NullPrintStream() {
        super(new OutputStream() {
            @Override
            public void write(byte[] b) {}

            @Override
            public void write(byte[] b, int i, int j) {}

            @Override
            public void write(int i) {}
        });
    }
}
