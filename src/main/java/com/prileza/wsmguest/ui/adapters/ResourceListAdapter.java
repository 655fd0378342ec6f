/*
 * Lists ResourceItem objects as image rows with a title built from a string resource, keeping the
 * caller's own list. removeItem edits that list in place, and SeparatedListAdapter uses it to drop
 * an item from whichever section holds it.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileza.wsmguest.model.ResourceItem;
import com.prileza.wsmguest.v18.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ResourceListAdapter extends BaseAdapter
{
    private final Context context;
    private List items;

    public ResourceListAdapter(Context context, List list)
    {
        items = Collections.emptyList();
        items = list;
        this.context = context;
        notifyDataSetChanged();
    }

    private ResourceItem getEntry(int i)
    {
        return (ResourceItem)items.get(i);
    }

    public final boolean removeItem(Object obj)
    {
        // Matches by reference, not equals, and removes only the first match; the list must
        // support removal through its iterator, or Iterator.remove throws
        // UnsupportedOperationException.
        for(Iterator iterator = items.listIterator(); iterator.hasNext();)
            if(iterator.next() == obj)
            {
                iterator.remove();
                return true;
            }

        return false;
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
        return i;
    }

    public final View getView(int i, View view, ViewGroup parent)
    {
        View row;
        // All rows use one layout, so any recycled view can be reused as is.
        if(view == null)
            row = LayoutInflater.from(context).inflate(R.layout.list_section_item_image, parent, false);
        else
            row = view;
        ResourceItem item = getEntry(i);
        String title;
        // The account header string is a format pattern that takes the brand name as its argument;
        // every other title resource is used as plain text.
        switch(item.getTitleRes())
        {
        default:
            title = context.getString(item.getTitleRes());
            break;

        case R.string.mycloud_acc_header:
            title = String.format(context.getString(item.getTitleRes()), context.getString(R.string.brand_mycloud_name));
            break;
        }
        ((TextView)row.findViewById(R.id.list_image_title)).setText(title);
        ((ImageView)row.findViewById(R.id.list_image)).setImageResource(item.getIconRes());
        return row;
    }
}
