/*
 * Keeps BaseContentsAdapter unchanged, needing only a Context.
 */
package app.adapters;

import android.content.Context;

public class DefaultContentsAdapter extends BaseContentsAdapter {

    public DefaultContentsAdapter(Context context) {
        super(context);
    }

}
