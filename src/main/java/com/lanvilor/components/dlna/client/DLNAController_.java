/*
 * Subclass of DLNAController created by getInstance_, holding a Context that rebind can replace;
 * init_ has an empty body.
 */
package com.lanvilor.components.dlna.client;

import android.content.Context;

public final class DLNAController_
        extends DLNAController
{

    private Context context_;

    private DLNAController_(Context context) {
        context_ = context;
        init_();
    }

    public static DLNAController_ getInstance_(Context context) {
        return new DLNAController_(context);
    }

    private void init_() {
    }

    public final void rebind(Context context) {
        context_ = context;
        init_();
    }

}
