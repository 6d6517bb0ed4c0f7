/*
 * Adapts a list of DrawerItem values to drawer rows, recycling row views through a tagged
 * ViewHolder. It draws the row at selectedPosition with the active text color and active icon,
 * while every other row uses the normal ones. Positions it receives are item indexes, and
 * setSelectedPosition is the only place that takes a list position counting the header.
 */
package com.lanvilor.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilor.app.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<DrawerItem> items;

    /**
     * Item index of the active row; it starts at 0, so the first item is drawn active until a
     * selection is set. List position 2 becomes item 1, the second drawer item, and a negative
     * value matches no row.
     */
    private int selectedPosition;

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Selects a drawer item at the specified index
     */
    public void setSelectedPosition(int position){

        // Subtract 1, since position parameter is adjusted to include header list item
        this.selectedPosition = position - 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the DrawerItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_drawer_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textView);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());

        // Every row is set to one style or the other on each call, so a recycled view never keeps
        // an earlier highlight.
        if(position == selectedPosition) {
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_drawer_item_active_text));
            holder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position).getActiveIcon()));
        }
        else{
            holder.title.setTextColor(context.getResources().getColor(R.color.nav_drawer_item_text));
            holder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position).getIcon()));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView icon;
    }
}
