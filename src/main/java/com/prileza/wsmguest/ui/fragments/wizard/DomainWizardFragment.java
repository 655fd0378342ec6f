package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Last page of the setup wizard: whether the cloud setup shows at start, and the finish button.
 */
public class DomainWizardFragment extends AbstractWizardFragment {
  public View onCreateView(LayoutInflater paramLayoutInflater,
      ViewGroup paramViewGroup, Bundle paramBundle) {
    return paramLayoutInflater.inflate(R.layout.domain_wizard_layout,
        paramViewGroup, false);
  }

  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    ((Switch) paramView.findViewById(R.id.wizard_checker)).setChecked(AppPrefs
        .isMyCloudConfigure(getActivity()));
    paramView.findViewById(R.id.continue_button).setOnClickListener(
        new WizardFinishClickListener(this, paramView));
  }
}
