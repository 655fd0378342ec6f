/*
 * Inflates the wizard's first page and, once the view exists, attaches an OpenWelcomeClickListener
 * to its continue button.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prileza.wsmguest.v18.R;

/**
 * First page of the setup wizard; its button opens the welcome page.
 */
public class FirstRunWizardFragment extends AbstractWizardFragment {
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.first_run_wizard_layout,
        container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This is done in onViewCreated, after onCreateView has returned the inflated layout, so
    // findViewById can find the button.
    view.findViewById(R.id.continue_button).setOnClickListener(
        new OpenWelcomeClickListener(this));
  }
}
