/*
 * Renders a list of SettingItem objects as chat-style message rows, each a single text view whose
 * background, side and text colour follow the item's selected and enabled flags. The raw ArrayList
 * is held as passed in, and getView casts every element to SettingItem, so it must contain only
 * that type. Rows are recycled through a ChatViewHolder stored in each view's tag.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileza.wsmguest.model.SettingItem;
import com.prileza.wsmguest.v18.R;

import java.util.ArrayList;

public final class ChatAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList items;

    public ChatAdapter(Context context, ArrayList items)
    {
        this.context = context;
        this.items = items;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int position)
    {
        return items.get(position);
    }

    public final long getItemId(int position)
    {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0L;
    }

    public final View getView(int position, View view, ViewGroup parent)
    {
        SettingItem item = (SettingItem)getItem(position);
        ChatViewHolder holder;
        // A fresh row inflates the layout and stores the looked-up text view in its tag; a
        // recycled row reads that holder back, so the tag must be set when the row is created.
        if(view == null)
        {
            holder = new ChatViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_chat_layout, parent, false);
            holder.text = (TextView)view.findViewById(R.id.chat_message_text);
            view.setTag(holder);
        } else
        {
            holder = (ChatViewHolder)view.getTag();
        }
        holder.text.setText(item.getLabel());
        // Each branch below sets background, gravity and text colour, so a recycled row keeps no
        // styling from the item it showed before.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.text.getLayoutParams();
        // Selected and disabled items sit left, enabled items sit right on a green background.
        if(item.selected)
        {
            holder.text.setBackgroundDrawable(null);
            layoutParams.gravity = Gravity.LEFT;
            holder.text.setTextColor(context.getResources().getColor(R.color.chat_text_field));
        } else
        {
            if(item.isEnabled())
            {
                holder.text.setBackgroundResource(R.drawable.chat_view_cell_background_green);
                layoutParams.gravity = Gravity.RIGHT;
            } else
            {
                holder.text.setBackgroundResource(R.drawable.chat_view_cell_background_clear);
                layoutParams.gravity = Gravity.LEFT;
            }
            holder.text.setLayoutParams(layoutParams);
            holder.text.setTextColor(context.getResources().getColor(R.color.chat_text));
        }
        return view;
    }
}
