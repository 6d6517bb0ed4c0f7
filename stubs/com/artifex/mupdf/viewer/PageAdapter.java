// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.PageAdapter: one view per page, the
// page drawn (through the fitz stand-in and Apache PDFBox) to the width of the reader view, with
// the core's colour filter and background colour.
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.android.AndroidDrawDevice;

public class PageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public PageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int width = parent.getWidth() > 0 ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        Page page = core.document.loadPage(position);
        view.setImageBitmap(AndroidDrawDevice.drawPage(page, AndroidDrawDevice.fitPageWidth(page, width)));
        view.setColorFilter(core.colorFilter);
        view.setBackgroundColor(core.backgroundColor);
        view.setTag(position);
        return view;
    }
}
