/*
 * Lists every MouseGesture constant in declaration order, each row showing the icon, title and
 * instructions whose resource ids the constant holds.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileza.wsmguest.model.MouseGesture;
import com.prileza.wsmguest.v18.R;

public final class GestureAdapter extends ArrayAdapter
{
    public GestureAdapter(Context context)
    {
        // The array from values() fixes the items once, so position n maps to the nth constant.
        super(context, R.layout.gesture_item_layout, MouseGesture.values());
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        View row;
        // A recycled row is reused as is, since all three fields are overwritten below; only a
        // missing view triggers inflation.
        if(view == null)
            row = LayoutInflater.from(getContext()).inflate(R.layout.gesture_item_layout, parent, false);
        else
            row = view;
        ((ImageView)row.findViewById(R.id.gesture_icon)).setImageResource(((MouseGesture)getItem(position)).getIconRes());
        ((TextView)row.findViewById(R.id.gesture_title)).setText(((MouseGesture)getItem(position)).getTitleRes());
        ((TextView)row.findViewById(R.id.gesture_text)).setText(((MouseGesture)getItem(position)).getInstructionsRes());
        return row;
    }
}
