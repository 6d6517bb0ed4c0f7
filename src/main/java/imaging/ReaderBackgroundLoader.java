package imaging;

import android.widget.ImageView;

import com.lanvilor.app.R;

/**
 * Shows the reader's sign-in background in the given view.
 */
public final class ReaderBackgroundLoader {
    private final ImageView target;

    public ReaderBackgroundLoader(ImageView target) {
        this.target = target;
    }

    public void load() {
        if (target != null) {
            target.setImageResource(R.drawable.reader_login_background);
        }
    }
}
