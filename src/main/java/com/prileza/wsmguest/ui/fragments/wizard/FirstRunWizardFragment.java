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
  public View onCreateView(LayoutInflater paramLayoutInflater,
      ViewGroup paramViewGroup, Bundle paramBundle) {
    return paramLayoutInflater.inflate(R.layout.first_run_wizard_layout,
        paramViewGroup, false);
  }

  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    paramView.findViewById(R.id.continue_button).setOnClickListener(
        new OpenWelcomeClickListener(this));
  }
}
