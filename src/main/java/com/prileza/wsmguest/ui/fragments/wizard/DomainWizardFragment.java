/*
 * Inflates the wizard's last page, sets its switch from the stored MyCloud setting, and hands the
 * continue button to a WizardFinishClickListener that receives this fragment and its root view.
 */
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
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.domain_wizard_layout,
        container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((Switch) view.findViewById(R.id.wizard_checker)).setChecked(AppPrefs
        .isMyCloudConfigure(getActivity()));
    // The switch is only set from the stored value here; nothing in this class writes it back.
    view.findViewById(R.id.continue_button).setOnClickListener(
        new WizardFinishClickListener(this, view));
  }
}
