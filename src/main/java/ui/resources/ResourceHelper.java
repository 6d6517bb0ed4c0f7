package ui.resources;

import app.compat.ColorUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.D_2;

@SuppressLint("RestrictedAPI")
public final class ResourceHelper {

    /**
     * Resolves against the context's theme, so themed colour attributes follow the caller's
     * current theme.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ColorUtils.getColorStateList(context.getResources(), resId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return D_2.d().f(context, resId);
    }

}
