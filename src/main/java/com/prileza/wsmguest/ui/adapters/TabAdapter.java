/*
 * Renders MainTab items as tab rows with an icon and a title taken from resource ids, using the
 * same view for the spinner's closed state and its drop-down.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.v18.R;

public final class TabAdapter extends ArrayAdapter
{
    private Context context;

    public TabAdapter(Context context)
    {
        // Starts with no items; tabs must be added through ArrayAdapter's add methods before
        // anything shows.
        super(context, R.layout.tab_layout, R.id.tab_title);
        this.context = context;
    }

    public final View getDropDownView(int i, View view, ViewGroup viewgroup)
    {
        return getView(i, view, viewgroup);
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1;
        // A recycled view is reused because both the icon and the title are overwritten on each
        // bind.
        if(view == null)
            view1 = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        else
            view1 = view;
        MainTab item = (MainTab)getItem(i);
        ((ImageView)view1.findViewById(R.id.title_tab_image)).setImageResource(item.getIconRes());
        ((TextView)view1.findViewById(R.id.tab_title)).setText(item.getTitleRes());
        return view1;
    }
}
