/*
 * Base list fragment whose hooks for showing details, scroll state, refresh, selection anchor and
 * clearing do nothing by default, so subclasses override only what they use. It also holds one
 * DetailsListener and reaches the hosting MainActivity, giving null while detached.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.model.Details;

abstract public class BaseListFragment extends ListFragment {

	public void showDetails(Details entry) {}
	
	public void saveScrollState() {}
	
	public void refreshList() {}
	
	public String getSelectionAnchor() {
		return "";
	}
	
	public void selectByAnchor(String id) {}
	
	public void clearAdapter() {}
	
	public void clearSelection() {}
	
	
	private DetailsListener listener;
	
	public final DetailsListener getListener() {
		return listener;
	}
	
	public final void setListener(DetailsListener listener) {
		this.listener = listener;
	}
	
	public final MainActivity getMainActivity() {
		Activity activity = getActivity();
		return activity == null ? null : (MainActivity) activity;
	}
	
	/**
	 * Gives the activity's last fragment, or null when the fragment is not attached.
	 */
	protected Fragment getVisibleFragment() {
		MainActivity activity = getMainActivity();
		return activity == null ? null : activity.getLastFragment();
	}
}
