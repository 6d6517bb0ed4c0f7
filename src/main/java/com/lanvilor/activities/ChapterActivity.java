package com.lanvilor.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.TaskCallback;
import app.notification.message.ChapterBackClickListener;

import com.lanvilor.app.R;
import com.lanvilor.reader.OutlineAdapter;
import com.lanvilor.reader.OutlineItem;

import java.util.ArrayList;

/**
 * Table of contents of the open book. A tapped entry is returned to the caller under
 * "result_selected_page"; the entry holding the current page is highlighted.
 */
public class ChapterActivity extends LockingActivity {
    int currentPage;
    ArrayList<OutlineItem> outlineItems;
    Toolbar toolbar;
    RecyclerView outlineList;

    /**
     * Needs the bound views and the extras. The highlighted entry is the last one whose page (counted
     * from 0) lies before the current page (counted from 1), i.e. the chapter the current page lies in.
     */
    public static void updateViews(ChapterActivity activity) {
        activity.setSupportActionBar(activity.toolbar);
        activity.toolbar.setNavigationOnClickListener(new ChapterBackClickListener(activity));
        OutlineAdapter adapter = new OutlineAdapter(activity.outlineItems, new TaskCallback(activity, 0));
        activity.outlineList.setLayoutManager(new LinearLayoutManager(activity));
        activity.outlineList.setAdapter(adapter);
        int position = adapter.getPositionByPageNumber(activity.currentPage);
        if (position >= 0) {
            adapter.setSelected(position);
            activity.outlineList.scrollToPosition(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
    }
}
