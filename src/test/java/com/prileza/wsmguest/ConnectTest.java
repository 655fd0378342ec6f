package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.RemoteDesktopActivity;
import com.prileza.wsmguest.ui.dialog.CredentialsDialog;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void passwordTypedInTheLoginDialogOpensTheRemoteScreen() {
        AppHost.launchMain();
        RemoteDesktopService.startNewSession("pc1", "TCP/IP (TCP)", 1);
        AppHost.startServices();

        Dialog login = AppHost.dialog();
        assertTrue(login instanceof CredentialsDialog);
        AppHost.type(login, R.id.login_password, "secret");
        AppHost.press(login, AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, WGuestControl.getActiveConnectionsCount());
        RemoteDesktopActivity screen = AppHost.launchStarted(RemoteDesktopActivity.class);
        assertTrue(screen.findViewById(R.id.desktop).isShown());
        android.view.View v = screen.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/rd.png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) {}
    }
}
