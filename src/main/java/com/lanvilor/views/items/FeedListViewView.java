/*
 * Renders one row of a feed list, either as a compact header row or as a full item row with icon,
 * text, extra text and one trailing control. Callers configure a row through the setters.
 * setItemType must run before setText, the icon setters and getIconView, because those choose
 * header or item views from the stored operation type. The stored FeedItem holds the type, status
 * and source id that an item tap forwards, with the position, to the listener; a tap on the action
 * button may accept a shared-file or shared-folder notification. Static helpers map operation
 * type, notification type and status to drawable and string resources, and build square
 * colour-filled bitmaps.
 */
package com.lanvilor.views.items;

import static com.lanvilor.client.CloudNotification.NotificationStatus.STATUS_NEW;
import static com.lanvilor.client.CloudNotification.NotificationStatus.STATUS_READ;
import static com.lanvilor.client.CloudNotification.NotificationStatus.STATUS_SEEN;
import static com.lanvilor.provider.CloudContract.OperationTypeValues.TYPE_HEADER;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.client.CloudNotification.NotificationStatus;
import com.lanvilor.client.CloudNotification.NotificationType;
import com.lanvilor.controllers.NotificationController;
import com.lanvilor.provider.CloudContract.OperationTypeValues;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.LinkTextView;
import com.lanvilor.views.SelectableLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.core.content.res.ResourcesCompat;
import app.adapters.FeedAdapter.FeedItemListener;
import app.preview.FeedFragment;

public class FeedListViewView extends SelectableLayout {

    /**
     * Data handed to the listener on an item tap; each field is filled by its own setter, and
     * operationType also drives which views the setters touch.
     */
    public class FeedItem {
		public String sourceId;
		public OperationTypeValues operationType;
		public CloudNotification.NotificationType notificationType;
		public NotificationStatus notificationStatus;		
	}

    private FeedItem itemData = new FeedItem();

	/**
	 * Stays -1 until setPosition is called, and is passed as it stands to the listener on an item
	 * tap.
	 */
	private int position = -1;
	private FeedItemListener itemInteractionListener;
	/**
	 * Id sent to NotificationController when the action button accepts a notification; set only
	 * through setNotificationId.
	 */
	private String notificationId;

    LinearLayout headerLayout;
	ImageView headerIcon;
	TextView headerText;

    LinearLayout itemLayout;

    /**
     * Heights from the inflated layout params, captured in the constructor before any collapse, so
     * setItemType can restore whichever layout it shows.
     */
    private int headerLayoutHeight;
    private int itemLayoutHeight;

	RoundedImageView icon;
    ImageView smallIcon;
	TextView itemText;
    LinkTextView extraText;
	ImageView showMoreButton;
	Button actionButton;
	ProgressBar progressBar;

    public void setExtraTextVisible(boolean visible) {
        ViewUtils.setVisible(extraText, visible);
	}
		
	/**
	 * Uses a black_5 border when visible and a transparent one otherwise, resolved against the
	 * current theme.
	 */
	public void setIconBorder(boolean visible) {
		int borderColor = ResourcesCompat.getColor(getResources(),
				visible ? R.color.black_5 : R.color.transparent, getContext().getTheme());
		
		icon.setBorderColor(borderColor);
    }

	/**
	 * Show-more, action button and progress bar share one trailing slot: showing any one of them
	 * hides the other two, while hiding one leaves the others as they were.
	 */
	public void setShowMoreVisible(boolean visible) {
        ViewUtils.setVisible(showMoreButton, visible);
        if (visible) {
            ViewUtils.setVisible(actionButton, false);
            ViewUtils.setVisible(progressBar, false);
        }
	}

	/**
	 * Follows the same one-of-three rule as setShowMoreVisible.
	 */
	public void setProgressVisible(boolean visible) {
        ViewUtils.setVisible(progressBar, visible);
        // No progress values are set on this bar anywhere in this class, so it is kept
        // indeterminate on every call.
        progressBar.setIndeterminate(true);
        if (visible) {
            ViewUtils.setVisible(actionButton, false);
            ViewUtils.setVisible(showMoreButton, false);
        }
	}

	/**
	 * Returns the header icon for header rows and the rounded item icon for any other type,
	 * including a type not yet set.
	 */
	public ImageView getIconView() {
        return itemData.operationType == TYPE_HEADER ? headerIcon : icon;
	}

	/**
	 * Hides the whole trailing slot at once, leaving none of the three controls visible.
	 */
	public void hideActions() {
        ViewUtils.setVisible(actionButton, false);
        ViewUtils.setVisible(showMoreButton, false);
        ViewUtils.setVisible(progressBar, false);
	}
		

	/**
	 * Shared by the item layout, the action button and the show-more button; a show-more tap
	 * matches neither branch below, so it only reaches the analytics call.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
            // The event label is the notification type's title for notification rows and the
            // operation type's name for every other row.
            GoogleAnalyticsUtils.getInstance().trackAppEvent("Feed",
                    itemData.operationType == OperationTypeValues.TYPE_NOTIFICATION ? itemData.notificationType.getTitle() : itemData.operationType.toString());

			if (view == itemLayout) {

				// Passes the row's position, -1 if never set, and the itemData object itself
				// rather than a copy.
				if (itemInteractionListener != null)
                    ((FeedFragment) itemInteractionListener).onItemAction(FeedListViewView.this.position, itemData);

			} else if (view == actionButton) {

				acceptNotification();
			}
		}

	};

	public FeedListViewView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);	
	}

	public FeedListViewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflates the base layout into this view; every findViewById below relies on the ids in
		// that layout.
		FrameLayout.inflate(context, R.layout.view_feed_list_item_base, this);

		this.headerLayout = (LinearLayout) findViewById(R.id.layoutTypeHeader);
		this.headerIcon = (ImageView) findViewById(R.id.header_icon);
		this.headerText = (TextView) findViewById(R.id.header_text);

		this.itemLayout = (LinearLayout) findViewById(R.id.layoutTypeItem);
		// Read before setItemType can zero either height, so these keep the heights declared in
		// the layout.
		this.headerLayoutHeight = headerLayout.getLayoutParams().height;
		this.itemLayoutHeight = itemLayout.getLayoutParams().height;
        this.icon = (RoundedImageView) findViewById(R.id.icon);
        this.smallIcon = (ImageView) findViewById(R.id.smallIcon);
		this.itemText = (TextView) findViewById(R.id.item_text);
		this.extraText = (LinkTextView) findViewById(R.id.item_extraText);

		this.showMoreButton = (ImageView) findViewById(R.id.show_more);
		showMoreButton.setOnClickListener(clickListener);

		this.actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(clickListener);

		this.progressBar = (ProgressBar) findViewById(R.id.progress_action);

        itemLayout.setOnClickListener(clickListener);

        // The four shadow edges are shown only when the tablet-mode boolean resource is true.
        View container =  itemLayout;
        boolean tabletMode = getResources().getBoolean(R.bool.items_view_tablet_mode);
        if(container != null) {
            ViewUtils.setVisible(container.findViewById(R.id.shadow_left), tabletMode);
            ViewUtils.setVisible(container.findViewById(R.id.shadow_right), tabletMode);
            ViewUtils.setVisible(container.findViewById(R.id.shadow_top), tabletMode);
            ViewUtils.setVisible(container.findViewById(R.id.shadow_bottom), tabletMode);
        }

	}

	/**
	 * Circle mode uses the circle corner radius and no padding; otherwise the regular corner
	 * radius applies with a left padding of thumbnail_padding_size.
	 */
	public void setCircleThumbnail(boolean isCircle) {
        icon.setCornerRadiusDimen(isCircle ?
                R.dimen.thumbnail_corners_circle_size :
                R.dimen.thumbnail_corners_size);

        icon.setPadding(isCircle ? 0 :
                getResources().getDimensionPixelSize(R.dimen.thumbnail_padding_size), 0, 0, 0);
	}
		
	/**
	 * Returns this so calls can be chained, as setPosition, setNotification, setNotificationId and
	 * setSourceId also do.
	 */
	public FeedListViewView setActionText(int resId) {
        ViewUtils.setTextResource(actionButton, resId);
		return this;
	}

    public void setItemBackgroundColor(int backgroundColor) {
        itemLayout.setBackgroundColor(backgroundColor);
    }

	public void setExtraText(String dateString, boolean isNew) {
		extraText.setLinkText(dateString, isNew);
	}
	
	@Override
	protected void onDetachedFromWindow() {
        ViewUtils.unbindView(this);
		clickListener = null;
		super.onDetachedFromWindow();
	}

	public FeedListViewView setItemInteractionListener(
			FeedItemListener itemInteractionListener) {
		this.itemInteractionListener = itemInteractionListener;
		return this;
	}
		

	/**
	 * Sets the bitmap as the view's background, not its image, so a resource set with
	 * setIconResource can appear on top of it.
	 */
	public void setIconBitmap(Bitmap bitmap) {
        ImageView imageView = itemData.operationType == TYPE_HEADER ? headerIcon : icon;
        imageView.setBackground(new BitmapDrawable(getResources(), bitmap));
	}

	public void setIconResource(int resourceIdImage) {
        ImageView imageView = itemData.operationType == TYPE_HEADER ? headerIcon : icon;
        imageView.setImageResource(resourceIdImage);
	}	

	public FeedListViewView setPosition(int position) {
		this.position = position;
		return this;
	}

  /**
   * Collapses one layout and expands the other only when the type changes; since operationType
   * starts null, the first call always applies a layout. Example: TYPE_HEADER sets itemLayout's
   * height to 0 and headerLayout's back to headerLayoutHeight, and any other type does the reverse
   * using itemLayoutHeight.
   */
  public void setItemType(OperationTypeValues operationType) {
    if (itemData.operationType != operationType) {
      boolean needHeader = operationType == TYPE_HEADER;

      if (needHeader) {
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        lp.height = 0;
        itemLayout.setLayoutParams(lp);
        LinearLayout.LayoutParams headerLp =
            (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        headerLp.height = headerLayoutHeight;
        headerLayout.setLayoutParams(headerLp);
      } else {
        LinearLayout.LayoutParams lp =
            (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.height = 0;
        headerLayout.setLayoutParams(lp);
        LinearLayout.LayoutParams itemLp =
            (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        itemLp.height = itemLayoutHeight;
        itemLayout.setLayoutParams(itemLp);
      }
    }

        // Stored after the layout switch even when unchanged, so later setters route to the views
        // that match this type.
        itemData.operationType = operationType;
    }

	public FeedListViewView setNotification(NotificationType type, NotificationStatus status) {
        itemData.notificationType = type;
        itemData.notificationStatus = status;

		return this;
	}

	/**
	 * Acts only for shared-file and shared-folder notifications whose status is not STATUS_READ;
	 * the progress bar then takes the trailing slot, hiding the action button. Every other type
	 * does nothing.
	 */
	private void acceptNotification() {
        switch (itemData.notificationType) {
            case TYPE_FILE_SHARED:
            case TYPE_FOLDER_SHARED:
                if (itemData.notificationStatus != STATUS_READ) {
                    setProgressVisible(true);
                    NotificationController.doAcceptNotification(notificationId, null);
                }
                break;
            default:
                break;
        }
	}

	public void setText(String text) {
        TextView textView = itemData.operationType == TYPE_HEADER ? headerText : itemText;
        ViewUtils.setText(textView, text);
	}

	/**
	 * Ids of 0 or below hide the icon with INVISIBLE, so it keeps its space, and the previous
	 * image is left set rather than cleared.
	 */
	public void setSmallIconResource(int smallIconResource) {
		if (smallIconResource > 0) {
			smallIcon.setImageResource(smallIconResource);
		}
		
		smallIcon.setVisibility(smallIconResource > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setActionVisible(boolean visible) {
        ViewUtils.setVisible(actionButton, visible);
        if (visible) {
            ViewUtils.setVisible(showMoreButton, false);
            ViewUtils.setVisible(progressBar, false);
        }
	}

	public FeedListViewView setNotificationId(String notificationId) {
		this.notificationId = notificationId;
		return this;
	}

	public FeedListViewView setSourceId(String sourceId) {
		itemData.sourceId = sourceId;
		return this;
	}
		

	/**
	 * Returns 0 when no drawable applies. For status-based types, STATUS_NEW picks the new
	 * variant, STATUS_SEEN the read variant, and any other status, null included, the seen
	 * variant; for example, TYPE_UPLOAD with STATUS_SEEN gives feed_read_upload. In-progress types
	 * always get the new variant.
	 */
	public static int getIconResId(OperationTypeValues operationType,
									NotificationType notificationType,
									NotificationStatus notificationStatus) {
		int result = 0;
		
		switch (operationType) {

		case TYPE_HEADER:
			result = R.drawable.placeholder_time_30;
			break;

        case TYPE_DOWNLOADED:
            result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_download :
                    notificationStatus == STATUS_SEEN ? R.drawable.feed_read_download :
                            R.drawable.feed_seen_download;
            break;

        case TYPE_DOWNLOADING:
            result = R.drawable.feed_new_download;
            break;

        case TYPE_UPLOAD:
            result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_upload :
                    notificationStatus == STATUS_SEEN ? R.drawable.feed_read_upload :
                            R.drawable.feed_seen_upload;
            break;

        case TYPE_UPLOADING:
            result = R.drawable.feed_new_upload;
            break;

		case TYPE_RESTORE_FOLDER:
			result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_restored :
				notificationStatus == STATUS_SEEN ? R.drawable.feed_read_restored : 
					R.drawable.feed_seen_restored;
			break;

		case TYPE_RESTORE_FILE:
			result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_restored :
				notificationStatus == STATUS_SEEN ? R.drawable.feed_read_restored : 
					R.drawable.feed_seen_restored;
			break;

		// Only three notification types get a drawable here and the rest keep 0; after the inner
		// switch this case runs into default, which only breaks, so the result stays as set.
		case TYPE_NOTIFICATION:
			switch (notificationType) {
			case TYPE_BACKGROUND_FILE_CREATED:
				result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_file_created :
					notificationStatus == STATUS_SEEN ? R.drawable.feed_read_file_created : 
						R.drawable.feed_seen_file_created;
				break;
			case TYPE_ACCESS_REQUESTED:
				result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_access_requested :
					notificationStatus == STATUS_SEEN ? R.drawable.feed_read_access_requested : 
						R.drawable.feed_seen_access_requested;
				break;
			case TYPE_BACKGROUND_IMPORT_FINISHED:
				result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_bg_import :
					notificationStatus == STATUS_SEEN ? R.drawable.feed_read_bg_import : 
						R.drawable.feed_seen_bg_import;
				break;
			default:
				break;
			}
			
		default:
			break;
		}
		
		
		return result;
	}

    /**
     * Chooses an icon by notification type alone and returns 0 for unlisted types. Shares check
     * STATUS_READ for the read variant, while the other types check STATUS_SEEN; for example, a
     * share with STATUS_SEEN gets feed_seen_share.
     */
    public static int getTypeIconResId(NotificationType notificationType,
                                       NotificationStatus notificationStatus) {
        int result = 0;

        switch (notificationType) {
            case TYPE_FILE_SHARED:
            case TYPE_FOLDER_SHARED:
                result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_share :
                        notificationStatus == STATUS_READ ? R.drawable.feed_read_share :
                                R.drawable.feed_seen_share;
                break;
            case TYPE_FRIEND_JOINED:
                result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_friend :
                        notificationStatus == STATUS_SEEN ? R.drawable.feed_read_friend :
                                R.drawable.feed_seen_friend;
                break;
            // The affiliate types and received messages all use the message drawables.
            case TYPE_AFFILIATE_FRIEND_JOINED:
            case TYPE_AFFILIATE_FRIEND_BECAME_PREMIUM:
            case TYPE_AFFILIATE_INFORM_TO_RECEIVE_REWARD:
            case TYPE_MESSAGE_RECEIVED:
                result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_message :
                        notificationStatus == STATUS_SEEN ? R.drawable.feed_read_message :
                                R.drawable.feed_seen_message;
                break;
            case TYPE_COMMENT:
                result = notificationStatus == STATUS_NEW ? R.drawable.feed_new_comment :
                        notificationStatus == STATUS_SEEN ? R.drawable.feed_read_comment :
                                R.drawable.feed_seen_comment;
                break;
            default:
                break;
        }

        return result;
    }

	/**
	 * Downloading and uploading rows always get a square of thumbnail_size filled with
	 * bg_feed_icon_new. Other rows get a square only when getTypeIconResId returns 0, coloured
	 * new, read or seen by status in the same order as the drawables; otherwise the result is
	 * null.
	 */
	public static Bitmap createIconBitmap(Context context, OperationTypeValues operationType, NotificationType notificationType, NotificationStatus notificationStatus) {
		Bitmap bitmap = null;
        if (operationType == OperationTypeValues.TYPE_DOWNLOADING ||
                operationType == OperationTypeValues.TYPE_UPLOADING) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
            int color = ResourcesCompat.getColor(context.getResources(), R.color.bg_feed_icon_new, context.getTheme());
            bitmap = createColorBitmap(color, size, size);
        } else {
            if (getTypeIconResId(notificationType, notificationStatus) == 0) {
                int color = notificationStatus == STATUS_NEW ? context.getResources().getColor(R.color.bg_feed_icon_new) :
                        notificationStatus == STATUS_SEEN ? context.getResources().getColor(R.color.bg_feed_icon_read) :
                                context.getResources().getColor(R.color.bg_feed_icon_seen);
                int size = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
                bitmap = createColorBitmap(color, size, size);
            }
        }

		return bitmap;
	}

	/**
	 * Returns 0 when the notification type has no action; shares get the accept string and access
	 * requests the allow string.
	 */
	public static int getActionStringRes(NotificationType notificationType) {
		int actionStringRes = 0;
		
		switch (notificationType) {
		case TYPE_FILE_SHARED:
		case TYPE_FOLDER_SHARED:
			actionStringRes = R.string.feed_action_accept;
			break;

		case TYPE_ACCESS_REQUESTED:
			actionStringRes = R.string.feed_action_allow;
			break;
		default:
			break;
		}
		
		return actionStringRes;
	}

	/**
	 * Returns a width by height ARGB_8888 bitmap whose every pixel is drawn in the given colour.
	 */
	private static Bitmap createColorBitmap(int color, int width, int height) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);

		canvas.drawRect(0, 0, width, height, paint);

		return bitmap;
	}
}
