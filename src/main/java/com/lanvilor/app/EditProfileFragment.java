/*
 * Profile screen that shows the user's name, email and avatar and passes edits on to the sync
 * service. Edit screens report back through onActivityResult, whose request code picks the
 * SyncService call; fields the result does not carry are filled from UserUtils. The views are
 * redrawn by refreshProfileViews whenever the profile broadcast arrives.
 */
package com.lanvilor.app;

import dispatch.FragmentCallbacks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.preview.SecondaryFragment;

import com.lanvilor.core.AvatarLoader;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class EditProfileFragment extends SecondaryFragment implements FragmentCallbacks {

    public static final int STATE = 0;

    RelativeLayout profileNameRow;
    RelativeLayout emailRow;
    TextView nameText;
    TextView emailText;
    RelativeLayout passwordRow;
    RelativeLayout avatarRow;
    RoundedImageView avatarImage;

    /**
     * Registered in onCreate and unregistered in onDestroy, so updates arrive only between the two.
     */
    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshProfileViews();
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the whole host activity; other items are left
        // unhandled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Reads everything from UserUtils, not from any result, so it shows whatever is stored when it
     * runs.
     */
    protected void refreshProfileViews() {
        // The names are joined with one space; a missing one is left out.
        final String name = StringUtils.concatStrings(UserUtils.getFirstName(), " ", UserUtils.getLastName()).trim();
        nameText.setText(name);

        final String email = UserUtils.getEmail();
        emailText.setText(email);

        // The avatar is cached and fetched under the user's id, as the other screens load it.
        AvatarLoader.getInstance().loadAvatar(UserUtils.getId(), avatarImage, false, R.drawable.noavatar);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Failed or cancelled results go straight to super. Codes 1 to 4 return early and never
        // reach super; 201 and 2001 go to ContentsLogic and then also reach super.
        if (resultCode == Activity.RESULT_OK) {
            // Read before the switch; only the password case uses it.
            final String email = UserUtils.getEmail();
            switch (requestCode) {
                case 1: {
                    // Updating email
                    final Intent intent = data;
                    // Only the email comes from the result; the stored names are sent unchanged.
                    SyncService.updateUserInfo(UserUtils.getFirstName(),
                            UserUtils.getLastName(), intent.getStringExtra("email"));
                    return;
                }
                case 2: {
                    // Updating name
                    final Intent intent = data;
                    // Only the names come from the result; the stored email is sent unchanged.
                    SyncService.updateUserInfo(intent.getStringExtra("firstName"),
                            intent.getStringExtra("lastName"), UserUtils.getEmail());
                    return;
                }
                case 3: {
                    // Updating password
                    final Intent intent = data;
                    SyncService.updateUserPassword(email, intent.getStringExtra("oldPassword"),
                            intent.getStringExtra("newPassword"));
                    return;
                }
                case 4: {
                    // Editing profile photo
                    final Intent intent = data;
                    // A delete request wins over a gallery pick; with neither extra nothing
                    // happens.
                    if (intent.hasExtra("delete_profile_image")) {
                        SyncService.refreshUserAvatar();
                    } else {
                        if (intent.hasExtra("profile_image_from_gallery")) {
                            SelectLocalFilesActivity.startMultiSelect(getActivity());
                        }
                    }
                    return;
                }
                case 2001:
                case 201:{
                    ContentsLogic.getInstance().onActivityResult(getActivity(), requestCode, resultCode, data);
                    break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserUtils.registerProfileReceiver(profileUpdateReceiver);
    }

    @Override
    public void onDestroy() {
        UserUtils.unregisterProfileReceiver(profileUpdateReceiver);
        super.onDestroy();
    }
}
