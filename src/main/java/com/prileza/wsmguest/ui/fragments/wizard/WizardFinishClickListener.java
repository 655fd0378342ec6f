/*
 * Finish handler for the domain step: it reads the checker switch from the view given at
 * construction, stores its state as the configure preference, clears the wizard flag, starts the
 * main activity and finishes the setup activity.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.content.Intent;
import android.view.View;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.jraf.android.backport.switchwidget.Switch;

final class WizardFinishClickListener implements View.OnClickListener {
  final DomainWizardFragment fragment;
  final View view;

  WizardFinishClickListener(DomainWizardFragment fragment,
      View view) {
    this.fragment = fragment;
    this.view = view;
  }

  public final void onClick(View v) {
    Switch checker = (Switch) this.view.findViewById(R.id.wizard_checker);
    AppPrefs.setMyCloudConfigure(fragment.getActivity(), checker.isChecked());
    MainActivity.showWizard = false;
    Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
    this.fragment.startActivity(intent);
    // Finishing the setup activity keeps Back from returning to the wizard.
    this.fragment.getActivity().finish();
  }
}
