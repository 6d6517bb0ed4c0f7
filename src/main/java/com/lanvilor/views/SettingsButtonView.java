/*
 * Settings row built on SelectableLayout that inflates an icon, a round icon, a title and a
 * subtitle, and fills them from the SettingsButtonView styleable attributes. The square icon shows
 * by default. setRoundAvatar chooses which icon is visible and loads the current user's avatar
 * into it through AvatarLoader. While attached, the view listens on the local broadcast manager
 * for BROADCAST_GET_USER_AVATAR. When a broadcast's user_id matches UserUtils.getId, it reloads
 * the avatar on the UI thread.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

public class SettingsButtonView extends SelectableLayout {

    private ImageView icon;
    private com.makeramen.roundedimageview.RoundedImageView iconRound;
    private TextView title;
    private TextView subtitle;

    private BroadcastReceiver avatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userId = intent.getStringExtra("user_id");
            // TextUtils.equals treats two nulls as equal. A broadcast without user_id, while no
            // user id is set, still matches, but loadAvatar then loads nothing because the id is
            // empty.
            if (TextUtils.equals(userId, UserUtils.getId())) {
                // Assumes an Activity context; the cast fails for any other context.
                PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable((android.app.Activity)getContext()) {
                    @Override
                    public void run(Activity activity) {
                        // Loads into whichever image the current mode shows.
                        loadAvatar(iconRound.getVisibility() == android.view.View.VISIBLE);
                    }
                });
            }
        }
    };

    public SettingsButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_settings_button, this);
        icon = findViewById(R.id.icon);
        iconRound = findViewById(R.id.iconRound);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);

        // defStyle acts as the default style attribute. The two-argument constructor passes 0,
        // meaning none.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingsButtonView, defStyle, 0);
        try {
            // An absent icon attribute gives a null drawable, leaving the icon blank but visible.
            icon.setImageDrawable(array.getDrawable(R.styleable.SettingsButtonView_setting_btn_icon));
            ViewUtils.setVisible(icon, true);
            ViewUtils.setVisible(iconRound, false);

            ViewUtils.setTextOrHide(title, array.getString(R.styleable.SettingsButtonView_setting_btn_title));

            ViewUtils.setTextOrHide(subtitle, array.getString(R.styleable.SettingsButtonView_setting_btn_subtitle));

            int titleStyleId = R.styleable.SettingsButtonView_setting_btn_title_style;
            if (array.hasValue(titleStyleId)) {
                // hasValue already ensured the attribute is set, so txt_list only applies if the
                // value does not resolve to a resource id.
                int style = array.getResourceId(titleStyleId, R.style.txt_list);
                title.setTextAppearance(getContext(), style);
            }
        } catch (Exception e) {
            Log.error("SettingsButtonView", "Error applying provided attributes");
            // Logs, then rethrows unchecked, so a misconfigured layout fails to inflate rather
            // than showing a partly configured row.
            throw new RuntimeException(e);
        } finally {
            // In finally so the TypedArray is recycled even when the exception above is rethrown.
            array.recycle();
        }
    }

    /**
     * The flag only picks the target view: true loads into iconRound, false into icon. With an
     * empty user id nothing is loaded and the current image stays.
     */
    public void loadAvatar(boolean isTablet) {
        String userId = UserUtils.getId();
        if(!TextUtils.isEmpty(userId)) {
            AvatarLoader.getInstance().loadAvatar(userId, isTablet ? iconRound : icon, false, R.drawable.noavatar);
        }
    }

    /**
     * Sets visibility before loading. The receiver later reads iconRound's visibility to pick the
     * same target again.
     */
    public void setRoundAvatar(boolean isTablet) {
        ViewUtils.setVisible(icon, !isTablet);
        ViewUtils.setVisible(iconRound, isTablet);
        loadAvatar(isTablet);
    }

    public void setSubtitle(String subtitle) {
        ViewUtils.setTextOrHide(this.subtitle, subtitle);
    }

    public void setTitle(String title) {
        ViewUtils.setTextOrHide(this.title, title);
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with the unregister in onDetachedFromWindow, so each attach adds exactly one
        // registration.
        PackageUtils.getLocalBroadcastManager().registerReceiver(avatarReceiver, new IntentFilter("BROADCAST_GET_USER_AVATAR"));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(avatarReceiver);
        super.onDetachedFromWindow();
    }
}
