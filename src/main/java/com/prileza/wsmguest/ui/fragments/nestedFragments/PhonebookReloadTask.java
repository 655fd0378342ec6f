/*
 * Refreshes the owning phonebook list; removeEntry posts this to the list view after a file is
 * deleted.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

final class PhonebookReloadTask implements Runnable {
    final NavPhonebookFragment owner;
    PhonebookReloadTask(NavPhonebookFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshList();
    }
}
