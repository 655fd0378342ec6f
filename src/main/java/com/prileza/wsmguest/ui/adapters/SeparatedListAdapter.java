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
     * Each section's title sits at the same index in sectionTitles as its entry in sections,
     * because addSection adds to both.
     */
    private static boolean debug = false;
    private Context context;
    /**
     * The row button id stays 0 until a listener is set, which keeps getView from searching for
     * the button.
     */
    int buttonId;
    View.OnClickListener buttonClickListener;
    public final Map sections;
    public final ArrayAdapter sectionTitles;
    private int selectedPosition;

    public SeparatedListAdapter(Context paramContext) {
        this.sections = new LinkedHashMap();
        this.buttonId = 0;
        this.buttonClickListener = null;
        // -1 means no row selected; this is a flat position in the whole list, headers included.
        this.selectedPosition = -1;
        this.context = paramContext;
        this.sectionTitles = new ArrayAdapter(paramContext, R.layout.list_section_header);
    }

    public final void setSelectedPosition(int paramInt) {
        this.selectedPosition = paramInt;
        notifyDataSetChanged();
    }

    public final void addSection(int paramInt, Adapter paramAdapter) {
        addSection(this.context.getString(paramInt), paramAdapter);
    }

    public final void setButtonClickListener(View.OnClickListener paramOnClickListener) {
        this.buttonId = R.id.quick_connect_history_bn_add_to_phonebook;
        this.buttonClickListener = paramOnClickListener;
    }

    public final void removeItem(Object paramObject) {
        Iterator localIterator = this.sections.keySet().iterator();
        while (localIterator.hasNext()) {
            Adapter localAdapter = (Adapter) this.sections.get(localIterator.next());
            if ((localAdapter instanceof ResourceListAdapter))
                if (((ResourceListAdapter) localAdapter).removeItem(paramObject))
                    break;
        }
        notifyDataSetChanged();
    }

    public final void setSelectedKey(String paramString) {
        Iterator localIterator = this.sections.keySet().iterator();
        while (localIterator.hasNext()) {
            Adapter localAdapter = (Adapter) this.sections.get(localIterator.next());
            if ((localAdapter instanceof ImageListAdapter))
                ((ImageListAdapter) localAdapter).setSelectedKey(paramString);
        }
        notifyDataSetChanged();
    }

    public final void addSection(String paramString, Adapter paramAdapter) {
        this.sectionTitles.add(paramString);
        // A repeated title replaces that section's adapter but still adds a second header title,
        // so the two stop matching; titles must be unique.
        this.sections.put(paramString, paramAdapter);
    }

    public final int getCount() {
        int i = 0;
        Iterator localIterator = this.sections.values().iterator();
        while (localIterator.hasNext()) {
            // For example, sections of 2 and 3 rows give 1+2+1+3 = 7 rows.
            i = i + 1 + ((Adapter) localIterator.next()).getCount();
        }
        return i;
    }

    public final Object getItem(int paramInt) {
        if (debug)
            WLog.v("SeparatedListAdapter: " + "SeparatedListAdapter::getItem: " + paramInt);
        Iterator localIterator = this.sections.keySet().iterator();
        while (localIterator.hasNext()) {
            Object localObject1 = localIterator.next();
            Adapter localAdapter = (Adapter) this.sections.get(localObject1);
            int j = 1 + localAdapter.getCount();
            // Offset 0 is a section header, which returns the section title itself.
            if (paramInt == 0)
                return localObject1;
            if (paramInt < j)
                return localAdapter.getItem(paramInt - 1);
            // Moves past this section; with sizes 2 and 3, position 4 becomes offset 1 in section
            // two, i.e. its row 0.
            paramInt -= j;
        }
        return null;
    }

    public final long getItemId(int paramInt) {
        return paramInt;
    }

    public final int getItemViewType(int paramInt) {
        // Type 0 is for headers. Each section's types start after those of earlier sections, so
        // they do not clash.
        int i = 1;
        Iterator localIterator = this.sections.keySet().iterator();
        while (localIterator.hasNext()) {
            Adapter localAdapter = (Adapter) this.sections.get(localIterator.next());
            int i1 = 1 + localAdapter.getCount();
            if (paramInt == 0)
                return 0;
            if (paramInt < i1)
                return i + localAdapter.getItemViewType(paramInt - 1);
            paramInt -= i1;
            i += localAdapter.getViewTypeCount();
        }
        // A position past the end returns -1.
        return -1;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        int offset = paramInt;
        int i = 0;
        Iterator localIterator = this.sections.keySet().iterator();
        while (localIterator.hasNext()) {
            Adapter localAdapter = (Adapter) this.sections.get(localIterator.next());
            int k = 1 + localAdapter.getCount();
            if (offset == 0) {
                // Header views come from sectionTitles at the section index, so the two stay in
                // step only through addSection.
                return (View) this.sectionTitles.getView(i, paramView, paramViewGroup);
            }

            if (offset < k) {
                int m;
                View localObject = (View) localAdapter.getView(offset - 1, paramView, paramViewGroup);
                if ((localAdapter instanceof ImageListAdapter)) {
                    // Image sections are coloured by their own selectedKey; the others are
                    // coloured by selectedPosition, which is a position in the whole list.
                    if (((ImageListAdapter) localAdapter).isSelected(offset - 1))
                        m = R.color.prileza_blue;
                    else
                        m = R.color.ViewBackground;
                } else if (this.selectedPosition == paramInt)
                    m = R.color.prileza_blue;
                else
                    m = R.color.ViewBackground;
                localObject.setBackgroundColor(this.context.getResources().getColor(m));
                // The listener is attached to every non-header row whose layout has that button
                // id.
                if ((this.buttonId != 0) && (this.buttonClickListener != null)) {
                    Button localButton = (Button) localObject.findViewById(this.buttonId);
                    if (localButton != null)
                        localButton.setOnClickListener(this.buttonClickListener);
                }
                return localObject;
            }

            offset -= k;
            i++;
        }
        return null;
    }

    public final int getViewTypeCount() {
        // One type for headers plus all section types; this must agree with the numbering in
        // getItemViewType.
        int i = 1;
        Iterator localIterator = this.sections.values().iterator();
        while (localIterator.hasNext())
            i += ((Adapter) localIterator.next()).getViewTypeCount();
        return i;
    }

    public final boolean isEnabled(int paramInt) {
        // Headers (type 0) cannot be clicked. A position past the end gives -1, so it counts as
        // enabled.
        if (getItemViewType(paramInt) != 0)
            return true;
        return false;
    }
}
