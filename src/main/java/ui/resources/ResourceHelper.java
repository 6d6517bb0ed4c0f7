/*
 * Static helpers that load a color state list resolved against the context's current theme, and a
 * drawable through AppCompatResources, for callers holding only a Context and a resource id.
 */
package ui.resources;

import androidx.core.content.res.ResourcesCompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

@SuppressLint("RestrictedAPI")
public final class ResourceHelper {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ResourcesCompat.getColorStateList(context.getResources(), resId, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

}
