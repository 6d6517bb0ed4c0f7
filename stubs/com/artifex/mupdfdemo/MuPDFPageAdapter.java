// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFPageAdapter. It needs a
// MuPDFCore, which this build never opens; page views cannot be rendered, so getView throws.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvilor.views.booksettings.TextStyleRenderer;

public class MuPDFPageAdapter extends BaseAdapter {
    private Context context;
    private final MuPDFCore core;
    private TextStyleRenderer renderer;

    public MuPDFPageAdapter(Context context, Object filePickerSupport, MuPDFCore core, TextStyleRenderer renderer) {
        this.context = context;
        this.core = core;
        this.renderer = renderer;
    }

    @Override
    public int getCount() {
        return core != null ? core.countPages() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("No PDF renderer in this build");
    }

    public void releaseResources() {
        context = null;
        renderer = null;
    }
}
