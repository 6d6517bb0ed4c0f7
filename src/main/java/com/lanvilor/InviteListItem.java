/*
 * List row for an invite entry that inflates its own layout and exposes its avatar, name, email
 * and permission views. It acts as a Checkable whose state is mirrored into a FlipCheckBox, the
 * owning ListView and the InvitesAdapter. The owner must call setAdapter, setListView and
 * setPosition before clicks or setChecked reach the row, because those paths use the adapter, list
 * and position without checks. A checkbox tap toggles selection through toggleSelection with an
 * animated background, while setChecked updates the background without animation. Both paths share
 * the colorAnimator field.
 */
package com.lanvilor;

import app.dispatch.BackgroundColorUpdateListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.franlopez.flipcheckbox.FlipCheckBox;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

public class InviteListItem extends RelativeLayout implements Checkable {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView emailView;
    private TextView permissionView;
    private View bottomLine;
    private ListView listView;
    private FlipCheckBox checkBox;
    private InvitesAdapter adapter;
    /**
     * Stays -1 until setPosition is called. Rows at positions 0 and 1 never get a clickable
     * checkbox, and position 1 refuses the checked state.
     */
    private int position = -1;
    private boolean checked = false;
    /**
     * Non-null only while a background color animation runs. onAnimationEnd clears it, and
     * animateBackground reads it to decide whether to cancel or skip.
     */
    ValueAnimator colorAnimator = null;

    public InviteListItem(Context context) {
        super(context);
        initViews();
    }

    public InviteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles when the tap comes from the FlipCheckBox, or from any view while the adapter
            // already has a selection.
            if(v instanceof FlipCheckBox || adapter.hasSelection())
                toggleSelection(InviteListItem.this);
        }
    };

    static void toggleSelection(InviteListItem view) {
        // The new state comes from the row's checked field and is pushed to the checkbox, ListView
        // and adapter. The adapter is then switched with toggleSelectionMode(true), and the
        // background is animated.
        final boolean selected = !view.checked;
        view.checkBox.setCheckedImmediately(selected);
        view.listView.setItemChecked(view.position, selected);
        view.adapter.setItemChecked(view.position, selected);
        view.adapter.toggleSelectionMode(true);
        view.animateBackground(view, selected, true);
    }

    public InviteListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final Context context = getContext();
        inflate(context, R.layout.list_item_invite, this);

        // Starts on the unselected color; animateBackground later switches between bg_list and
        // bg_list_selected.
        setBackgroundColor(getResources().getColor(R.color.bg_list));

        checkBox = (FlipCheckBox) findViewById(R.id.flipCard);
        // No listener until setPosition decides whether this row is clickable.
        checkBox.setOnClickListener(null);

        avatarView = (RoundedImageView) findViewById(R.id.imgAvatar);
        nameView = (TextView) findViewById(R.id.textName);
        emailView = (TextView) findViewById(R.id.textEmail);
        permissionView = (TextView) findViewById(R.id.textFolderPermissionChanger);
        bottomLine = findViewById(R.id.lineBottom);

        setTag(R.id.anchor_key, permissionView);
    }

    protected void animateBackground(View view, boolean isChecked, boolean ignoreFlag ) {
        if(colorAnimator!=null) {
            // While an animation runs, an unchecked request is dropped and the running animation
            // finishes. A checked request cancels it, which fires onAnimationEnd and clears the
            // field, and then starts a new one.
            if(!isChecked)
                return;
            colorAnimator.cancel();
        }

         if(ignoreFlag) {
             // Animates over 100 ms from the opposite color to the target; checking, for example,
             // goes from bg_list to bg_list_selected.
             Integer colorFrom = view.getResources().getColor(!isChecked ? R.color.bg_list_selected : R.color.bg_list);
             Integer colorTo = view.getResources().getColor(isChecked ? R.color.bg_list_selected : R.color.bg_list);
             colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);

             colorAnimator.setDuration(100);
             colorAnimator.addUpdateListener(new BackgroundColorUpdateListener(view));
             colorAnimator.addListener(new Animator.AnimatorListener() {
                 @Override
                 public void onAnimationStart(Animator animator) {
                 }

                 @Override
                 public void onAnimationEnd(Animator animator) {
                     colorAnimator = null;
                 }

                 @Override
                 public void onAnimationCancel(Animator animator) {
                 }

                 @Override
                 public void onAnimationRepeat(Animator animator) {
                 }
             });

             colorAnimator.start();
        }
        else view.setBackgroundColor(isChecked ?
                view.getResources().getColor(R.color.bg_list_selected) :
                view.getResources().getColor(R.color.bg_list));
    }

    public RoundedImageView getAvatarView() {
        return avatarView;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public TextView getEmailView() {
        return emailView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getPermissionView() {
        return permissionView;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public InviteListItem setAdapter(InvitesAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public InviteListItem setListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    public InviteListItem setPosition(int position) {
        this.position = position;
        // Only positions greater than 1 get a clickable checkbox with clickListener; at positions
        // 0 and 1 the listener is removed as well.
        final boolean clickable = position>1;
        checkBox.setClickable(clickable);
        checkBox.setOnClickListener(clickable? clickListener : null);
        return this;
    }

    @Override
    public void setChecked(boolean checked) {
        // Position 1 cannot become checked. The field is cleared first, so the nested
        // setChecked(false) sees no change and returns without touching the checkbox, adapter or
        // background.
        if(position==1 && checked) {
            this.checked = false;
            setChecked(false);
        }
        else if (checked != this.checked) {
            this.checked = checked;
            checkBox.setChecked(checked);
            adapter.setItemChecked(position, checked);
            adapter.toggleSelectionMode(false);
            animateBackground(this, checked, false);
        }
    }

    @Override
    public void toggle() {

    }
}
