/*
 * Adapts the sections of a SectionsCursorHelper to a RecyclerView: each list position is mapped to
 * its section and row kind, and the section's own adapter for that kind creates and binds the row.
 * A view type carries both the section index and the row kind, so onCreateViewHolder can find the
 * right section adapter from the view type alone. saveState and restoreState keep each section's
 * view-items state by section name and redraw the list after restoring.
 */
package com.lanvilor.adapters.recyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.sdk.exceptions.SectionPosition;

/**
 * RecyclerView adapter over the sections of a SectionsCursorHelper. Each section creates and
 * binds its own rows, so view types are kept per section and row kind.
 */
public class SectionsAdapter<S extends Section> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String STATE_VIEW_ITEMS = "sections_view_items_state";
    /**
     * The count of row kinds, used as the base for packing a section index and a kind into one
     * view type.
     */
    private static final int KINDS = Section.ItemViewType.values().length;

    private final SectionsCursorHelper sections;

    public SectionsAdapter(SectionsCursorHelper sections) {
        this.sections = sections;
    }

    @Override
    public int getItemCount() {
        return sections.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        SectionPosition pos = sections.getPosition(position);
        Section section = (Section) pos.section;
        // The section index is the index in the helper's full section list, inactive sections
        // included, so it matches getSection. For example, with six kinds, kind ordinal 3 in
        // section 2 gives 2*6+3 = 15.
        return pos.sectionPosition * KINDS + sections.getItemViewType(section, pos.itemPosition).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unpacks the view type: 15 / 6 = 2 gives the section and 15 % 6 = 3 the kind ordinal.
        Section section = sections.getSection(viewType / KINDS);
        Section.ItemViewType kind = Section.ItemViewType.valueOf(viewType % KINDS);
        return (RecyclerView.ViewHolder) section.getAdapter(kind).createViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionPosition pos = sections.getPosition(position);
        Section section = (Section) pos.section;
        Section.ItemViewType kind = sections.getItemViewType(section, pos.itemPosition);
        // The section's adapter gets both the list position and the row index inside the section
        // as adjusted by the section for this kind.
        section.getAdapter(kind).bindViewHolder(holder, kind, position, section.adjustPosition(kind, pos.itemPosition));
    }

    /** Keeps how much of each section is shown (preview or all), by section name. */
    public void saveState(Bundle state) {
        Bundle viewItems = new Bundle();
        for (int i = 0; i < sections.getSectionCount(); i++) {
            Section section = sections.getSection(i);
            // Keyed by name, so when two sections share a name the later one's state is the one
            // kept.
            viewItems.putString(section.getName(), section.getViewItemsState().name());
        }
        state.putBundle(STATE_VIEW_ITEMS, viewItems);
    }

    public void restoreState(Bundle state) {
        Bundle viewItems = state.getBundle(STATE_VIEW_ITEMS);
        // Nothing was saved under this key, so every section keeps its present state.
        if (viewItems == null) {
            return;
        }
        for (int i = 0; i < sections.getSectionCount(); i++) {
            Section section = sections.getSection(i);
            String value = viewItems.getString(section.getName());
            // Sections without a saved entry keep their state; a stored name that no
            // ViewItemsState has makes valueOf throw.
            if (value != null) {
                section.setViewItemsState(Section.ViewItemsState.valueOf(value));
            }
        }
        // The view-items state changes how many rows a section has, so the whole list is redrawn.
        notifyDataSetChanged();
    }
}
