package com.lanvilor.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvilor.app.R;

/**
 * Subclass that inflates fragment_invite_list into this panel and assigns listView.
 */
public final class ShareFolderInvites_ extends ShareFolderInvites implements U4.a_2, U4.b_2 {
    private boolean viewInflated = false;
    private final U4.c_2 binder = new U4.c_2();

    @Override
    public <T extends View> T internalFindViewById(int ID) {
        return findViewById(ID);
    }

    @Override
    public void onViewChanged(U4.a_2 viewFinder) {
        // listView stays null until this runs after inflation.
        listView = (ListView) viewFinder.internalFindViewById(com.lanvilor.app.R.id.lvInvites);
    }

    public ShareFolderInvites_(Context context, AttributeSet attrs) {
        super(context, attrs);
        U4.c_2 previous = U4.c_2.c(binder);
        U4.c_2.b(this);
        U4.c_2.c(previous);
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being inflated twice if onFinishInflate is called again.
        // super still runs on every call.
        if (!viewInflated) {
            viewInflated = true;
            LinearLayout.inflate(getContext(), R.layout.fragment_invite_list, this);
            binder.a(this);
        }
        super.onFinishInflate();
    }
}
