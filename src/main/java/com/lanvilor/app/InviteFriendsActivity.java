/*
 * Activity hosting the invite fragment found under R.id.fragment. onCreate sets the layout, lets a
 * touch outside finish it, and makes the bound toolbar the action bar. Back presses pass through
 * DoubleTapGuard, and menu selections go to the hosted fragment when one is present.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.views.ToolbarWithActionMode;

import app.preview.Searchable;

public class InviteFriendsActivity extends StubPreviewableActivity {
    public static final int NO_FLAGS = 0;

    /**
     * Bound by the generated subclass inside setContentView, so it is already set when
     * setSupportActionBar reads it.
     */
    ToolbarWithActionMode toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        setFinishOnTouchOutside(true);
        setSupportActionBar(toolbar.getToolbar());
    }

    @Override
    public void onBackPressed() {
        // A tap DoubleTapGuard refuses returns early, so the activity stays open.
        if (!DoubleTapGuard.allowActivityTap(this)) {
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null && fragment instanceof Searchable) {
            ((Searchable) fragment).isSearchable();
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        // With a hosted fragment its answer is returned as it is; the superclass is asked only
        // when no fragment is found.
        return fragment != null
                ? fragment.onOptionsItemSelected(item)
                : super.onOptionsItemSelected(item);
    }
}
