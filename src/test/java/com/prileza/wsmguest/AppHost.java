package com.prileza.wsmguest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.prileza.wsmguest.utils.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What Android does around the app in the tests: launching activities, starting the services the
 * app asks for, and running what waits on the main thread.
 */
final class AppHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity past the first-run wizard, as on any later start. */
    static MainActivity launchMain() {
        AppPrefs.setMyCloudConfigure(app(), false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app(), MainActivity.class.getName())).setup().get();
        startServices();
        return activity;
    }

    /** Creates and starts each service the app asked for, then runs what they posted. */
    @SuppressWarnings("unchecked")
    static void startServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Launches the activity the app started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launchStarted(Class<T> cls) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("not started: " + cls.getSimpleName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        startServices();
    }

    static void click(View view) {
        view.performClick();
        startServices();
    }
}
