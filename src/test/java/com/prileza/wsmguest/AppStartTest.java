/*
 * Robolectric tests of app start. A first launcher start finishes MainActivity and opens
 * SetupWizardActivity. A later start shows five tabs with MyCloud selected and creates the service
 * notification channel. Leaving takes two Back presses, and the selected tab survives a save and
 * relaunch. Each test ends with AppHost.tearDown.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.v18.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    @Test
    public void firstLaunchOpensTheSetupWizard() {
        // This uses launch rather than launchMain, whose preference change skips the wizard, so
        // this is a first start.
        MainActivity activity = AppHost.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(AppHost.app(), MainActivity.class.getName()));

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsTheFiveTabs() {
        MainActivity activity = AppHost.launchMain();

        ActionBar actionBar = activity.getActionBar();
        String[] titles = new String[actionBar.getTabCount()];
        // Each tab's title is read from the tab_title view inside its custom view.
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString();
        assertEquals("[MyCloud, Quick Connect, Phonebook, Connections, Options]", java.util.Arrays.toString(titles));
        assertEquals(MainTab.MY_CLOUD, activity.getLastTab());
        assertTrue(activity.getLastFragment().isAdded());
        // Channel creation is checked by id through the notification manager's shadow.
        assertTrue(shadowOf(AppHost.app().getSystemService(android.app.NotificationManager.class))
                .getNotificationChannels().stream().anyMatch(c -> "channel.service".equals(((android.app.NotificationChannel) c).getId())));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = AppHost.launchMain();

        activity.onBackPressed();
        // The first Back only shows the exit question toast and leaves the activity running.
        assertEquals(activity.getString(R.string.exit_app_question), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheTab() {
        MainActivity activity = AppHost.launchMain();
        // Index 2 is the Phonebook tab, as the title order checked above shows.
        activity.getActionBar().setSelectedNavigationItem(2);
        AppHost.idle();
        Bundle state = new Bundle();
        // The saved bundle is passed to a new launch, which rebuilds the activity as after a
        // rotation.
        activity.onSaveInstanceState(state);

        MainActivity again = AppHost.launch(MainActivity.class, activity.getIntent(), state);
        assertEquals(2, again.getActionBar().getSelectedNavigationIndex());
        assertEquals(MainTab.PHONEBOOK, again.getLastTab());
    }
}
