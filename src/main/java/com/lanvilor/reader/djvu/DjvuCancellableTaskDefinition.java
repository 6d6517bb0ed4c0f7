package com.lanvilor.reader.djvu;

import com.artifex.mupdfdemo.CancellableTaskDefinition;

import universe.constellation.orion.viewer.djvu.DjvuCore;

/**
 * A page render task on a DjvuCore. The core takes no cookie, so a started render runs to its
 * end.
 */
public abstract class DjvuCancellableTaskDefinition<Params, Result> implements CancellableTaskDefinition<Params, Result> {
    protected final DjvuCore core;

    public DjvuCancellableTaskDefinition(DjvuCore core) {
        this.core = core;
    }
}
