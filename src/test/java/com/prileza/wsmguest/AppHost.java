package com.prileza.wsmguest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What Android does around the app in the tests: launching activities, starting the services the
 * app asks for, and running what waits on the main thread.
 */
public final class AppHost {

    /**
     * Static and shared by every test. tearDown must run after each test to end and empty them.
     */
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs only what is due at the current clock time; the clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity past the first-run wizard, as on any later start. */
    public static MainActivity launchMain() {
        // Without this, MainActivity finishes on launch and starts the setup wizard, as
        // AppStartTest checks.
        AppPrefs.setMyCloudConfigure(app(), false);
        MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClassName(app(), MainActivity.class.getName()));
        // Services the activity asked for during start-up are created only here.
        startServices();
        return activity;
    }

    /** Launches MainActivity and opens that tab. */
    public static MainActivity launchMain(MainTab tab) {
        MainActivity activity = launchMain();
        // Navigation index equals the MainTab ordinal, so the tab order must match the enum order.
        activity.getActionBar().setSelectedNavigationItem(tab.ordinal());
        idle();
        return activity;
    }

    /** The page the current tab shows. */
    public static Fragment pane(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(com.prileza.wsmguest.v18.R.id.main_list);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return launch(cls, intent, null);
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent, Bundle savedState) {
        // the device's shared storage is there, as on a phone
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // A saved state goes to onCreate as on re-creation, which rotationKeepsTheTab relies on.
        if (savedState == null)
            controller.setup();
        else
            controller.setup(savedState);
        activities.add(controller);
        // Runs what the start-up callbacks posted, so the caller sees a settled screen.
        idle();
        return controller.get();
    }

    /** Ends what a test started: its connections, activities, then services. */
    public static void tearDown() {
        // Connections end first. idleFor then advances the clock five seconds so that delayed
        // disconnect work runs.
        for (Object control : RemoteDesktopService.getActiveControls())
            ((WGuestControl) control).disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Newest first, in reverse launch order. Activities a test already destroyed are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed())
                activities.get(i).pause().stop().destroy();
        }
        for (ServiceController<?> service : services)
            service.destroy();
        // Emptied so the next test starts with no leftovers.
        activities.clear();
        services.clear();
        idle();
    }

    /** Creates and starts each service the app asked for, then runs what they posted. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        idle();
        Intent intent;
        // Each call takes one entry off the queue, so services started while another is being
        // created are picked up on a later turn.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startCommand(0, 1) is flags 0, start id 1.
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                // A start for an unknown class fails the test.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Launches the activity the app started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchStarted(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Takes the earliest queued start of cls. Non-matching intents ahead of it are consumed
        // and lost to later calls.
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("not started: " + cls.getSimpleName());
        return launch(cls, intent);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog of that kind that was shown. */
    public static <T extends Dialog> T dialog(Class<T> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Shown dialogs are listed oldest first, hence the backward walk.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (cls.isInstance(shown.get(i)))
                return cls.cast(shown.get(i));
        // Null when no dialog of that class was shown.
        return null;
    }

    /** What the simulated hosts of the native stand-in have received, from the library's log. */
    public static String hostLog() {
        try {
            File file = File.createTempFile("guest", ".log");
            com.prileza.utils.NativeGuest.saveDtlLog(file.getPath());
            // Decoded with the platform default charset.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // A click can start services, so they are created here before the test checks anything.
        startServices();
    }

    public static void click(View view) {
        view.performClick();
        startServices();
    }
}
