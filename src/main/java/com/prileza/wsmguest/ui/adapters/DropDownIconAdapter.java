/*
 * Supplies spinner rows that pair a title with an icon looked up by drawable name, using one
 * inflated layout for both the closed spinner and its drop-down list.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileza.wsmguest.v18.R;

public final class DropDownIconAdapter extends ArrayAdapter
{
    /**
     * Drawable names matched to titles by index; it needs at least as many entries as there are
     * titles.
     */
    private String[] iconNames;

    public DropDownIconAdapter(Context context, String[] titles, String[] iconNames)
    {
        super(context, R.layout.drop_down_item_layout, titles);
        this.iconNames = iconNames;
    }

    private View buildView(int position, ViewGroup parent)
    {
        // A new view is inflated on every call, ignoring any recycled view; getIdentifier resolves
        // the name at run time and yields 0 when no drawable has that name.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.drop_down_item_layout, parent, false);
        ((TextView)view.findViewById(R.id.drop_down_text)).setText((CharSequence)getItem(position));
        ((ImageView)view.findViewById(R.id.drop_down_icon)).setImageResource(getContext().getResources().getIdentifier("@drawable/" + iconNames[position], null, getContext().getPackageName()));
        return view;
    }

    public final View getDropDownView(int position, View view, ViewGroup parent)
    {
        return buildView(position, parent);
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        return buildView(position, parent);
    }
}
