/*
 * Joins several child adapters into one list and puts a header from sectionTitles before each
 * child's rows, in the order the sections were added. Each method walks the sections in that order
 * and subtracts one header plus the child's count from the position until the position falls
 * inside a section, then passes the shifted position to the child. View types are shifted the same
 * way, with 0 reserved for headers, so recycled views stay within matching layouts.
 */
package com.prileza.wsmguest.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.v18.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Each section takes one header row followed by the rows of its adapter.
public final class SeparatedListAdapter extends BaseAdapter {
    /**
     * When set, getItem logs each requested position through WLog.
     */
    private static boolean debug = false;
    private Context context;
    /**
     * Id of a button inside rows that receives buttonClickListener; 0 means no button is wired.
     */
    int buttonId;
    View.OnClickListener buttonClickListener;
    public final Map sections;
    public final ArrayAdapter sectionTitles;
    /**
     * Absolute list position to highlight in sections that are not ImageListAdapter; -1 highlights
     * none.
     */
    private int selectedPosition;

    public SeparatedListAdapter(Context context) {
        this.sections = new LinkedHashMap();
        this.buttonId = 0;
        this.buttonClickListener = null;
        this.selectedPosition = -1;
        this.context = context;
        this.sectionTitles = new ArrayAdapter(context, R.layout.list_section_header);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public final void addSection(int titleRes, Adapter adapter) {
        addSection(this.context.getString(titleRes), adapter);
    }

    /**
     * The button id is fixed to R.id.quick_connect_history_bn_add_to_phonebook, and the listener
     * reaches only rows bound after this call.
     */
    public final void setButtonClickListener(View.OnClickListener listener) {
        this.buttonId = R.id.quick_connect_history_bn_add_to_phonebook;
        this.buttonClickListener = listener;
    }

    /**
     * Stops at the first ResourceListAdapter section that held the item; sections of other adapter
     * types are skipped.
     */
    public final void removeItem(Object item) {
        Iterator iterator = this.sections.keySet().iterator();
        while (iterator.hasNext()) {
            Adapter adapter = (Adapter) this.sections.get(iterator.next());
            if ((adapter instanceof ResourceListAdapter))
                if (((ResourceListAdapter) adapter).removeItem(item))
                    break;
        }
        notifyDataSetChanged();
    }

    public final void setSelectedKey(String key) {
        Iterator iterator = this.sections.keySet().iterator();
        while (iterator.hasNext()) {
            Adapter adapter = (Adapter) this.sections.get(iterator.next());
            if ((adapter instanceof ImageListAdapter))
                ((ImageListAdapter) adapter).setSelectedKey(key);
        }
        notifyDataSetChanged();
    }

    /**
     * Titles must be distinct, because they key the section map while sectionTitles keeps a list
     * whose index getView uses as the section number.
     */
    public final void addSection(String title, Adapter adapter) {
        this.sectionTitles.add(title);
        this.sections.put(title, adapter);
    }

    public final int getCount() {
        int count = 0;
        Iterator iterator = this.sections.values().iterator();
        while (iterator.hasNext()) {
            // Each section adds one header row plus its child's rows; for sections of 2 and 3
            // items the count is 3 + 4 = 7.
            count = count + 1 + ((Adapter) iterator.next()).getCount();
        }
        return count;
    }

    public final Object getItem(int position) {
        if (debug)
            WLog.v("SeparatedListAdapter: " + "SeparatedListAdapter::getItem: " + position);
        Iterator iterator = this.sections.keySet().iterator();
        while (iterator.hasNext()) {
            Object title = iterator.next();
            Adapter adapter = (Adapter) this.sections.get(title);
            int size = 1 + adapter.getCount();
            // Example with sections of 2 and 3 items: position 4 is past the first section's 3
            // rows, drops to 1, and so returns the second section's item 0.
            if (position == 0)
                return title;
            if (position < size)
                return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemViewType(int position) {
        int firstType = 1;
        Iterator iterator = this.sections.keySet().iterator();
        while (iterator.hasNext()) {
            Adapter adapter = (Adapter) this.sections.get(iterator.next());
            int size = 1 + adapter.getCount();
            if (position == 0)
                return 0;
            if (position < size)
                return firstType + adapter.getItemViewType(position - 1);
            position -= size;
            // Each child's types are offset by the types used before it: with two one-type
            // sections, the first section's rows get type 1 and the second's get type 2.
            firstType += adapter.getViewTypeCount();
        }
        return -1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        int offset = position;
        int section = 0;
        Iterator iterator = this.sections.keySet().iterator();
        while (iterator.hasNext()) {
            Adapter adapter = (Adapter) this.sections.get(iterator.next());
            int size = 1 + adapter.getCount();
            if (offset == 0) {
                // Headers come from the plain ArrayAdapter of titles, indexed by section number.
                return this.sectionTitles.getView(section, convertView, parent);
            }

            if (offset < size) {
                int color;
                View row = adapter.getView(offset - 1, convertView, parent);
                // ImageListAdapter sections highlight by their own selected key; other sections
                // compare selectedPosition with the absolute position, not the offset inside the
                // section.
                if ((adapter instanceof ImageListAdapter)) {
                    if (((ImageListAdapter) adapter).isSelected(offset - 1))
                        color = R.color.prileza_blue;
                    else
                        color = R.color.ViewBackground;
                } else if (this.selectedPosition == position)
                    color = R.color.prileza_blue;
                else
                    color = R.color.ViewBackground;
                // This replaces any background the child set while binding the row.
                row.setBackgroundColor(this.context.getResources().getColor(color));
                if ((this.buttonId != 0) && (this.buttonClickListener != null)) {
                    Button button = (Button) row.findViewById(this.buttonId);
                    if (button != null)
                        button.setOnClickListener(this.buttonClickListener);
                }
                return row;
            }

            offset -= size;
            section++;
        }
        return null;
    }

    public final int getViewTypeCount() {
        // Starts at 1 for the header type and adds each child's count, matching the offsets in
        // getItemViewType.
        int count = 1;
        Iterator iterator = this.sections.values().iterator();
        while (iterator.hasNext())
            count += ((Adapter) iterator.next()).getViewTypeCount();
        return count;
    }

    public final boolean isEnabled(int position) {
        // Only header rows, which have type 0, are disabled, so they cannot be clicked.
        if (getItemViewType(position) != 0)
            return true;
        return false;
    }
}
