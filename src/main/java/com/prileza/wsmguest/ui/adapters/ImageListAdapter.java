/*
 * Shows ConnectionEntry objects as image rows, with a subtitled layout for entries that have a
 * category and a plain one otherwise. One row can be marked through setSelectedKey, which is
 * compared with each entry's display name, and the match is painted in the highlight colour. The
 * list passed in is held directly, so changes the caller makes to it appear after
 * notifyDataSetChanged.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.v18.R;

import java.util.Collections;
import java.util.List;

public final class ImageListAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Display name of the highlighted row; it is compared with equals, so matching is exact and
     * case-sensitive.
     */
    private String selectedKey;
    private List items;

    public ImageListAdapter(Context context, List list)
    {
        items = Collections.emptyList();
        selectedKey = "";
        items = list;
        this.context = context;
        notifyDataSetChanged();
    }

    private ConnectionEntry getEntry(int i)
    {
        return (ConnectionEntry)items.get(i);
    }

    public final void setSelectedKey(String s)
    {
        selectedKey = s;
        notifyDataSetChanged();
    }

    /**
     * Uses the same display-name comparison as getView; SeparatedListAdapter calls it to choose
     * the row colour.
     */
    public final boolean isSelected(int i)
    {
        return selectedKey.equals(((ConnectionEntry)items.get(i)).getDisplayName());
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return getEntry(i);
    }

    public final long getItemId(int i)
    {
        // Ids are just positions, so they shift when items are inserted or removed.
        return i;
    }

    public final View getView(int i, View view, ViewGroup parent)
    {
        ConnectionEntry entry = getEntry(i);
        View row;
        // A recycled view is reused only when its layout matches the entry: all rows share one
        // view type, so a row of the other layout can come back here.
        if(view == null || (view.findViewById(R.id.list_image_subtitle) == null) != TextUtils.isEmpty(entry.getCategory()))
        {
            int layout;
            // Entries with a category get the second layout, which has a subtitle.
            if(!TextUtils.isEmpty(entry.getCategory()))
                layout = R.layout.list_section_item_image2;
            else
                layout = R.layout.list_section_item_image;
            row = LayoutInflater.from(context).inflate(layout, parent, false);
        } else
        {
            row = view;
        }
        // setSelectedKey stores whatever it is given, including null, so getView resets null to
        // the empty string before calling equals on it.
        if(selectedKey == null)
            selectedKey = "";
        int color;
        if(selectedKey.equals(entry.getDisplayName()))
            color = context.getResources().getColor(R.color.prileza_blue);
        else
            color = context.getResources().getColor(R.color.ViewBackground);
        row.setBackgroundColor(color);
        ((TextView)row.findViewById(R.id.list_image_title)).setText(entry.getName());
        TextView subtitle = (TextView)row.findViewById(R.id.list_image_subtitle);
        // Only the category layout has a subtitle view, so a null lookup here means the plain
        // layout is in use.
        if(subtitle != null)
            subtitle.setText(entry.getCategory());
        ((ImageView)row.findViewById(R.id.list_image)).setImageResource(entry.getIconRes());
        ((ImageView)row.findViewById(R.id.list_image_overlay)).setImageResource(entry.getSessionIconRes());
        return row;
    }
}
