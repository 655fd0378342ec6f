/*
 * Welcome step of the wizard: it inflates its layout, shows the configure button and sets the
 * prompt text in code, then wires the configure button to the ask-for-account path and the
 * continue button to the domain step.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prileza.wsmguest.v18.R;

public class WelcomeWizardFragment extends AbstractWizardFragment {
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(
        R.layout.welcome_wizard_fragment_layout, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Button configButton = (Button) view.findViewById(R.id.config_mycloud);
    // Shown here whatever visibility the layout gives the button.
    configButton.setVisibility(View.VISIBLE);
    ((TextView) view.findViewById(R.id.wizard_text)).setText(R.string.prepare_config_mycloud);
    configButton.setOnClickListener(new ConfigMyCloudClickListener(this));
    view.findViewById(R.id.continue_button).setOnClickListener(
        new WelcomeContinueClickListener(this));
  }
}
