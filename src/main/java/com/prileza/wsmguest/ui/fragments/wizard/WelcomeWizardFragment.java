package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prileza.wsmguest.v18.R;

/**
 * Welcome step that offers to configure MyCloud or to continue to the domain step.
 */
public class WelcomeWizardFragment extends AbstractWizardFragment {
  public View onCreateView(LayoutInflater paramLayoutInflater,
      ViewGroup paramViewGroup, Bundle paramBundle) {
    return paramLayoutInflater.inflate(
        R.layout.welcome_wizard_fragment_layout, paramViewGroup, false);
  }

  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    Button localButton = (Button) paramView.findViewById(R.id.config_mycloud);
    // The button is made visible here, so its layout default does not matter.
    localButton.setVisibility(View.VISIBLE);
    ((TextView) paramView.findViewById(R.id.wizard_text)).setText(R.string.prepare_config_mycloud);
    localButton.setOnClickListener(new ConfigMyCloudClickListener(this));
    paramView.findViewById(R.id.continue_button).setOnClickListener(
        new WelcomeContinueClickListener(this));
  }
}
