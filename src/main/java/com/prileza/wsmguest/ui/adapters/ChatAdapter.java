package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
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

    public ChatAdapter(Context context1, ArrayList arraylist)
    {
        context = context1;
        items = arraylist;
    }

    public final int getCount()
    {
        return items.size();
    }

    public final Object getItem(int i)
    {
        return items.get(i);
    }

    public final long getItemId(int i)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        SettingItem settingitem = (SettingItem)getItem(i);
        ChatViewHolder holder;
        // A new row stores its holder as the view tag; recycled rows read it back, so every row
        // from this adapter must carry a ChatViewHolder tag.
        if(view == null)
        {
            holder = new ChatViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_chat_layout, viewgroup, false);
            holder.text = (TextView)view.findViewById(R.id.chat_message_text);
            view.setTag(holder);
        } else
        {
            holder = (ChatViewHolder)view.getTag();
        }
        holder.text.setText(settingitem.getLabel());
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)holder.text.getLayoutParams();
        // Gravity 3 is LEFT and 5 is RIGHT: selected and disabled items sit left, enabled items
        // sit right on a green background.
        if(settingitem.selected)
        {
            // This branch changes the gravity field but never calls setLayoutParams, unlike the
            // other branch.
            holder.text.setBackgroundDrawable(null);
            layoutparams.gravity = 3;
            holder.text.setTextColor(context.getResources().getColor(R.color.chat_text_field));
        } else
        {
            if(settingitem.isEnabled())
            {
                holder.text.setBackgroundResource(R.drawable.chat_view_cell_background_green);
                layoutparams.gravity = 5;
            } else
            {
                holder.text.setBackgroundResource(R.drawable.chat_view_cell_background_clear);
                layoutparams.gravity = 3;
            }
            holder.text.setLayoutParams(layoutparams);
            holder.text.setTextColor(context.getResources().getColor(R.color.chat_text));
        }
        return view;
    }
}
