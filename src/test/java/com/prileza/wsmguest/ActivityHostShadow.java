/*
 * Robolectric shadow for Activity that keeps one dialog per id. It builds each dialog through the
 * activity's onCreateDialog(id, args) on first use and runs onPrepareDialog before every show. On
 * Back it pops the fragment back stack first, and falls through to the default shadow only when
 * nothing was popped or state is already saved.
 */
package com.prileza.wsmguest;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Host fixes where Robolectric's own activity shadow differs from Android: showDialog(id, args)
 * creates the dialog through onCreateDialog(id, args), and Back pops the fragment back stack
 * before it finishes the activity.
 */
@Implements(Activity.class)
public class ActivityHostShadow extends ShadowActivity {
    @RealObject
    private Activity activity;
    /**
     * A later showDialog with the same id reuses the cached dialog.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null dialog is not cached, so the next call tries onCreateDialog again.
            if (dialog == null)
                return false;
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fm = activity.getFragmentManager();
        // Popping after the state is saved would throw, so in that case Back goes straight to the
        // default path.
        if (!fm.isStateSaved() && fm.popBackStackImmediate())
            return;
        super.onBackPressed();
    }
}
