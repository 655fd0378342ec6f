package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.v18.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshProcess() {
        MainActivity.showWizard = true;
        MainActivity.showLoginWizard = true;
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstLaunchOpensTheSetupWizard() {
        MainActivity activity = launch();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsTheFiveTabs() {
        AppPrefs.setMyCloudConfigure(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = launch();

        ActionBar actionBar = activity.getActionBar();
        String[] titles = new String[actionBar.getTabCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString();
        assertEquals("[MyCloud, Quick Connect, Phonebook, Connections, Options]", java.util.Arrays.toString(titles));
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        assertTrue(activity.getLastFragment().isAdded());
    }
}
