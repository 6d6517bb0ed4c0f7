/*
 * Shows cloud notifications in a bar with two pages: the main page holds the notification being
 * accepted or rejected, and the next page holds the one waiting behind it. The accept and reject
 * buttons pass the current notification to the controller callback along with mActionCallback,
 * which re-enables the buttons, lowers the count and calls changePage(). changePage() either moves
 * the next notification into the main page or hides the bar when nothing is waiting. contentMain
 * and contentNext must be assigned before onInit() runs.
 */
package com.lanvilor.reader.views;

import animation.AlphaAnimator;
import animation.AnimationEndListener;
import animation.BarAnimator;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.controllers.INotificationBarView;
import com.lanvilor.controllers.NotificationController;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.nineoldandroids.animation.Animator;

/**
 * Полоса уведомления.
 */
public class NotificationBarView extends RelativeLayout implements INotificationBarView {

    protected RelativeLayout contentMain;          // Контент главной страницы

    protected RelativeLayout contentNext;          // Контент второй страницы

    protected View tintView;                             // Вьюха анимации о новых уведомлениях

    protected ImageView thumbnailImageViewMain;    // Превьюшка основного уведомления

    protected TextView notificationTextMain;       // Основной текст основного уведомления

    protected Button btnAcceptMain;                // Кнопка "Принять" основного уведомления

    protected Button btnRejectMain;                // Кнопка "Отклонить" основного уведомления

    protected ImageView thumbnailImageViewNext;    //  Превьюшка слудующего уведомления

    protected TextView notificationTextNext;       // Основной текст следующего уведомления

    protected Button btnAcceptNext;                // Кнопка "Принять" следующего уведомления

    protected Button btnRejectNext;                // Кнопка "Отклонить" следующего уведомления

    /**
     * Set by updateMainPageInfo; this is the notification that the accept and reject buttons act
     * on.
     */
    protected CloudNotification mCurrentNotification = null; // Текущее принимаемое, или отклоняемое уведомление


    /**
     * While this is null, changePage() hides the bar instead of switching pages.
     */
    protected CloudNotification mNextNotification = null; // Следующее принимаемое, или отклоняемое уведомление


    /**
     * Null before setCallback and after detach; in that case a click neither disables the button
     * nor reports anything.
     */
    protected NotificationController.INotificationCallback mCallback = null;

    /**
     * Set by setNotificationCount and lowered by one each time mActionCallback runs.
     */
    protected int mNotificationCount = 0;
    
    protected View.OnClickListener mAcceptClickListener = (View view) -> {
        if (mCallback != null) {
            // The button stays disabled until mActionCallback re-enables it, so repeated taps
            // cannot send the same notification again while the action is pending.
            view.setEnabled(false);
            mCallback.onAccept(NotificationBarView.this, mCurrentNotification, NotificationBarView.this.mActionCallback);
        }
    };
    protected View.OnClickListener mRejectClickListener = (View view) -> {
        if (mCallback != null) {
            view.setEnabled(false);
            mCallback.onReject(NotificationBarView.this, mCurrentNotification, NotificationBarView.this.mActionCallback);
        }
    };

    /**
     * Accept click, for listener groups that carry the bar as their target.
     */
    public static void handleClick(NotificationBarView bar, View view) {
        // Has the same effect as tapping the main accept button, including the null-callback check
        // and disabling the given view.
        bar.mAcceptClickListener.onClick(view);
    }

    /**
     * Reject click, for listener groups that carry the bar as their target.
     */
    public static void runRejectAction(NotificationBarView bar, View view) {
        bar.mRejectClickListener.onClick(view);
    }

    /**
     * Handed to the callback with each accept or reject; because it changes views, it has to run
     * on the UI thread.
     */
    protected Runnable mActionCallback = () -> {
          btnAcceptMain.setEnabled(true);
          btnRejectMain.setEnabled(true);
          mNotificationCount--;
          changePage();
    };

    public NotificationBarView(Context context) {
        super(context);
    }

    public NotificationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NotificationBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View getView() {
        return this;
    }

    private void changePage() {
        // Example: with a next notification waiting, the next page is made visible while the main
        // page animates out over 200 ms. At the end, the next notification moves into the main
        // page, the main page reappears and the next page is hidden again.
        if (mNextNotification != null) {
            ViewUtils.setVisible(contentNext, true);
            BarAnimator.animateVisibilityThen(contentMain, false, 200, animator -> {
                updateMainPageInfo(mNextNotification);
                mNextNotification = null;
                ViewUtils.setVisible(contentMain, true);
                ViewUtils.setVisible(contentNext, false);
                // Runs only after the swap has finished, when the next slot is already null.
                NotificationController.checkNext(NotificationBarView.this);
            });
        } else {
            // No notification is waiting, so the whole bar animates out over 200 ms.
            BarAnimator.animateVisibility(this, false, 200);
        }
    }

    /**
     * Получаем число уведомлений.
     */
    @Override
    public int getNotificationCount() {
        return mNotificationCount;
    }

    /**
     * Анимируем подсветку о поступлении новых уведомлений.
     */
    public void internalNotifyNewNotifications() {
        // Resetting to 0 first makes every call flash the tint from 0 to 1 over 100 ms and then
        // back to 0 over 100 ms, passing View.INVISIBLE for the end state.
        tintView.setAlpha(0);
        AlphaAnimator.animateAlphaWithListener(tintView, 1.0f, 100, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AlphaAnimator.animateAlpha(tintView, 0, 100, View.INVISIBLE);
            }
        });
    }

    /**
     * @return <code>true</code> если уведомление текущее
     */
    @Override
    public boolean isCurrentNotification(CloudNotification notification) {
        // Matches by source id; TextUtils.equals treats two null ids as equal, so two
        // notifications without ids count as the same one.
        return (notification != null && mCurrentNotification != null) &&
                TextUtils.equals(notification.getSourceId(), mCurrentNotification.getSourceId());

    }

    /**
     * @return <code>true</code> если уведомление следующее
     */
    @Override
    public boolean isNextNotification(CloudNotification notification) {
        return (notification != null && mNextNotification != null) &&
                TextUtils.equals(notification.getSourceId(), mNextNotification.getSourceId());

    }

    /**
     * Отправляем нотификацию о поступлении новых уведомлений.
     */
    @Override
    public void notifyNewNotifications() {
        PackageUtils.runInUIThread(() -> internalNotifyNewNotifications());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the callback first means any click that arrives later finds mCallback null and
        // does nothing.
        setCallback(null);
        super.onDetachedFromWindow();
    }

    /**
     * Ищем вьюхи.
     */
    protected void onInit() {
        // Both pages use the same view ids, but each lookup is scoped to its own container, so
        // main and next get separate views; only the main-page buttons get click listeners.
        thumbnailImageViewMain = (ImageView) contentMain.findViewById(R.id.thumbnailImageViewMain);
        notificationTextMain = (TextView) contentMain.findViewById(R.id.textView);
        btnAcceptMain = (Button) contentMain.findViewById(R.id.btnAccept);
        btnRejectMain = (Button) contentMain.findViewById(R.id.btnReject);
        btnAcceptMain.setOnClickListener(mAcceptClickListener);
        btnRejectMain.setOnClickListener(mRejectClickListener);
        thumbnailImageViewNext = (ImageView) contentNext.findViewById(R.id.thumbnailImageViewMain);
        notificationTextNext = (TextView) contentNext.findViewById(R.id.textView);
        btnAcceptNext = (Button) contentNext.findViewById(R.id.btnAccept);
        btnRejectNext = (Button) contentNext.findViewById(R.id.btnReject);
    }

    @Override
    public void removeSecondPage() {
        // Clears only the slot; the text on the next page is left as it was.
        mNextNotification = null;
    }

    @Override
    public void setCallback(NotificationController.INotificationCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setNotificationCount(int count) {
        this.mNotificationCount = count;
    }

    @Override
    public void updateMainPageInfo(CloudNotification value) {
        this.mCurrentNotification = value;
        // Passing null clears the current notification but leaves the old text on screen.
        if (mCurrentNotification != null) {
            notificationTextMain.setText(value.getTitle2());
        }
    }

    @Override
    public void updateSecondPageInfo(CloudNotification value) {
        this.mNextNotification = value;
        if (mNextNotification != null) {
            notificationTextNext.setText(value.getTitle2());
        }
    }

}
