/*
 * Shows or hides host-specific buttons on a remote desktop screen, either on the toolbar or in a
 * popup, depending on screen width. The constructor merges the popup and toolbar ID lists into one
 * set to manage. Each call to updateLayout rebuilds the visible subset from the host OS flags and
 * the current width.
 */
package com.prileza.utils;

import android.view.View;
import android.widget.PopupWindow;

import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.ui.RemoteDesktopActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class SkinButtonsManager
{
	/**
	 * The four lists hold view IDs as Integer, and each list gets this manager in its constructor.
	 */
	private ArrayList buttonsOnToolbar = new StandardButtonList(this);
	private ArrayList buttonsOnPopupBside = new BsideButtonList(this);
	
	private ArrayList winceButtons = new BsideWinceButtonList(this); 
	private ArrayList androidButtons = new BsideAndroidButtonList(this);

	private ArrayList allButtons;
	RemoteDesktopActivity activity;
	
	public SkinButtonsManager (RemoteDesktopActivity a)
	{
		activity = a;
		
		// Popup IDs come first and toolbar IDs after; an ID in both lists appears twice, which
		// only repeats the same visibility change.
		allButtons = new ArrayList<Integer>();
		allButtons.addAll(buttonsOnPopupBside);
		allButtons.addAll(buttonsOnToolbar);
	}
	
	/**
	 * Each ID is looked up in the activity layout first, then in the popup's content view. An ID
	 * found in neither place is skipped, so buttons in a closed popup keep their last state.
	 */
	private void applyVisibility(ArrayList list, ArrayList byShow)
	{
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			int id = (Integer) it.next();
			View view = activity.findViewById(id);
			if (view == null) {
				PopupWindow pw = activity.getPopupWindow();
				if (pw != null) {
					view = pw.getContentView().findViewById(id);
				}
			}
			if (view != null) {
				view.setVisibility(byShow.contains(id) ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * The result keeps a's order and its duplicates; membership in b is checked with a linear
	 * contains, which is fine for short button lists.
	 */
	private static ArrayList intersect(ArrayList a, ArrayList b)
	{
		ArrayList result = new ArrayList();
		Iterator it = a.iterator();
		while (it.hasNext()) 
		{
			Integer o = (Integer) it.next();
			if (b.contains(o)) result.add(o);
		}
		return result;
	}
	
	// Shows only the host specific buttons that fit the current screen width.
	public void updateLayout() {
		// Combine host OS buttons.
		ArrayList hostSpecialButtons = new ArrayList();

		// The host flags are checked on their own, so if both are true, both button sets are
		// merged.
		if (activity.isHostWinCE()) {
			hostSpecialButtons.addAll(winceButtons);
		}

		if (activity.isHostAndroid()) {
			hostSpecialButtons.addAll(androidButtons);
		}

		// A screen width of 411 dp selects the toolbar set. A width of 360 dp or less selects the
		// popup set. Every managed button outside the chosen set is hidden.
		ArrayList showButtons = DeviceInfo.getScreenDp(activity).x > 360 ?
				intersect(hostSpecialButtons, buttonsOnToolbar) :
				intersect(hostSpecialButtons, buttonsOnPopupBside);

		applyVisibility(allButtons, showButtons);
	}
}
