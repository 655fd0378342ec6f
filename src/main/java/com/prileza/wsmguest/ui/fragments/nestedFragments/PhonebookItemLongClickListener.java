/*
 * Handles long presses on the phonebook list. While the phonebook editor is in edit mode it shows
 * a toast instead of deleting. Otherwise it asks MainActivity to show the delete dialog with that
 * row's position and entry name.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.ConnectionEntry;
import com.prileza.wsmguest.ui.fragments.PhonebookDoubleListFragment;
import com.prileza.wsmguest.v18.R;

final class PhonebookItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final NavPhonebookFragment owner;

    PhonebookItemLongClickListener(NavPhonebookFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView av, View view, int position, long id) {
        PhonebookDoubleListFragment fragment = owner.getPhonebookEditor();
        if (fragment != null && fragment.isEditMode()) {
            Toast.makeText(owner.getActivity(),
                    R.string.phonebook_finish_edit_before_delete,
                    Toast.LENGTH_LONG).
                    show();
        } else {
            ConnectionEntry entry = owner.getEntryAt(position);
            MainActivity activity = owner.getMainActivity();
            activity.showPhonebookDeleteDialog(position, entry.getName());
        }
        // Returning true consumes the long press in both branches, so it is not also handled as a
        // plain click.
        return true;
    }
}
