/*
 * Base for the wizard's fragments: it turns on the options menu at construction and again on each
 * resume, and answers the action bar's home item by passing it to the activity's back handling, so
 * the home item steps back just like the Back key.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.Fragment;
import android.view.MenuItem;

import com.prileza.utils.common.WLog;

public abstract class AbstractWizardFragment extends Fragment {
  private static boolean debugLogging = false;

  private static void logDebug(String message) {
    if (debugLogging) {
      WLog.v("AbstractWizardFragment: " + message);
    }
  }

  public AbstractWizardFragment() {
    setHasOptionsMenu(true);
  }

  public void onResume() {
    super.onResume();
    setHasOptionsMenu(true);
  }

  /**
   * Only the home item is consumed here; every other item goes to the framework's default
   * handling.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    logDebug("onOptionsItemSelected " + item);
    switch (item.getItemId()) {
      case android.R.id.home:
        logDebug("onOptionsItemSelected home");
        getActivity().onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
