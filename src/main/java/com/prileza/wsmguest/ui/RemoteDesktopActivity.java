/*
 * Shows a remote host's desktop and turns local touch, keyboard and button input into mouse,
 * Unicode and scancode events sent through WGuestControl. The control is found once from the
 * "ConnectionControl" intent extra and kept across pauses. onResume registers the activity as a
 * session listener, resumes session 1 and queues desktop and cursor refresh messages; onPause
 * unregisters and pauses that session. onMessage reacts only to messages whose obj is this
 * control: it redraws dirty rectangles from the control's invalidate queue, installs a new bitmap
 * and scale, updates the host cursor, shows status toasts, or returns to MainActivity on
 * disconnect. Host commands are listed only when their privilege bit is set in the control's
 * access mask.
 */
package com.prileza.wsmguest.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.prileza.utils.SkinButtonsManager;
import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.SoftKeyboardHelper;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.views.GesturesDialog;
import com.prileza.wsmguest.ui.views.InputEventListener;
import com.prileza.wsmguest.ui.views.RemoteDesktopImageView;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RemoteDesktopActivity extends Activity implements DesktopSessionListener, InputEventListener
{
    // layout stuff
    private RemoteDesktopImageView desktopView;
    ImageView sendKeyButton;
    ImageView executeCommandButton;
    /** Layout and manager for skin buttons */
    SkinButtonsManager skinButtons;
    
    // controls and informers
    protected WGuestControl control = null;
    /**
     * Built by onCreateDialog for dialog id 10, which runCommand case 4 requests.
     */
    AlertDialog restartDialog;


    SoftKeyboardHelper keyboardController;
    /**
     * Read only when the toolbar is shown again, to choose the keyboard button's icon.
     */
    private boolean keyboardVisible = true;
    
    /**
     * hidePopup dismisses primaryPopup if it is set, otherwise secondaryPopup, and then clears
     * both references; getPopupWindow returns only primaryPopup.
     */
    PopupWindow primaryPopup;
    PopupWindow secondaryPopup;

    /**
     * Created at field initialisation with this activity and attached to their buttons in
     * onCreate.
     */
    private View.OnClickListener sendKeyListener = new SendKeyPopupClickListener(this);
    private View.OnClickListener executeCommandListener = new ExecuteCommandPopupClickListener(this);
    

    private static boolean logEnabled = false;

    private static void log(String msg)
    {
        if (logEnabled)
        {
            WLog.v("RemoteDesktopActivity : " + msg);
        }
    }

    /**
     * Stops session 1, the same value passed to pauseSession and resumeSession here, then closes
     * the screen; the close button and the close menu item both call it.
     */
    final void closeSession()
    {
        log("closeSessionAction");
        control.stopSession(1);
        finish();
    }

    public final PopupWindow getPopupWindow()
    {
        return primaryPopup;
    }

    /**
     * Fills commandList with the labels of the allowed host commands and returns their keys in the
     * same order, so row n of the list matches element n of the returned List.
     */
    public final List populateCommandList(ListView commandList)
    {
        // keys are access privilege flags; only commands the host allows are listed
        LinkedHashMap commands = new LinkedHashMap();
        
        // Parallel to listOfCommands: gets one privilege key per listed row and is returned to the
        // caller.
        List key = new LinkedList();

        // Toggle commands use the same key in both states and only the label follows the current
        // state; for example, a blanked screen lists the unblank label under 256.
        if (control.isScreenBlanked())
            commands.put(256, R.string.command_unblank_display);
        else
            commands.put(256, R.string.command_blank_display);
        
        if (control.isKeyboardAndMouseLocked())
            commands.put(128, R.string.command_unlock_keyboard_and_mouse);
        else
            commands.put(128, R.string.command_lock_keyboard_and_mouse);
        
        commands.put(64, R.string.command_lock_host);

        // This key is 33554432 plus 64, so log off is listed when access has either bit; with
        // access = 64 the list holds lock host and log off, and with access = 33554432 it holds
        // only log off.
        commands.put(33554496, R.string.command_logoff_host);
        commands.put(1024, R.string.command_restart_host);
        
        if (control.isMarkerModeStarted())
            commands.put(2097152, R.string.command_stop_marker_mode);
        else
            commands.put(2097152, R.string.command_start_marker_mode);
        
       boolean hasCommands = false;
        int access = control.getAccessPrivileges();
        final List<String> listOfCommands = new ArrayList<String>();
        // Iteration follows LinkedHashMap insertion order: blank display, keyboard and mouse lock,
        // lock host, log off, restart, marker mode. An entry is kept when its key shares any bit
        // with access.
        for (Map.Entry<Integer, Integer> command : ((Map<Integer, Integer>) commands).entrySet())
        {
            int type = command.getKey();
            
            if ((type & access) != 0)
            {
                hasCommands = true;
                key.add(type);
                listOfCommands.add(getString(command.getValue()));
            }
        }    
        
        // With no allowed command, a single placeholder row is shown and 33554432 is returned as
        // its key, so the list is never empty.
        if (!hasCommands)
        {
            listOfCommands.add(getString(R.string.command_empty));
            key.add(33554432);
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.commands_list_item, listOfCommands);

        commandList.setAdapter(adapter);
        return key;
    }

    /**
     * Chooses an action by a small index, not by privilege flag: 1 toggles blanking, 2 sends the
     * keyboard and mouse lock, 3 marker mode, 5 lock host and 6 log off, while 4 only opens the
     * restart confirmation. Any other value does nothing.
     */
    public final void runCommand(int i)
    {
        switch (i)
        {
        case 3:
            this.control.sendMarkerMode();
            break;
            
        case 1:
            this.control.toggleBlankScreen();
            break;
        
        case 2:
            this.control.sendLockKeyboardAndMouse();
            break;

        case 5:
            this.control.lockHost();
            break;

        case 6:
            this.control.logoffHost();
            break;

        case 4:
            // Restart goes through dialog 10, so the host is restarted only from that dialog's Yes
            // button.
            showDialog(10);
            break;
        }
    }


    @Override
    public final void onLeftClick(int x, int y)
    {
        // A tap is sent as 0x201 then 0x202 at the same point, the same pair that onPositionCursor
        // and onDepositionCursor send separately.
        this.control.SendMouseEvent(0x201, x, y, 1);
        this.control.SendMouseEvent(0x202, x, y, 1);
    }

    @Override
    public final void onScroll(int x, int y, int steps)
    {
        // The step count times four goes into the upper 16 bits and 1 into the lower ones: for
        // steps = 3 that is (12 << 16) | 1 = 786433, and for steps = -1 it is -262143, so a
        // negative count stays negative.
        this.control.SendMouseEvent(0x20A, x, y, ((steps * 4) << 16) | 1);
    }

    @Override
    public final void onMessage(Message msg)
    {
        // Identity comparison, so events for any other connection's control are ignored.
        if (control == msg.obj)
        {
            switch (msg.what)
            {
                // connection closed: return to the main screen with the disconnect data
                case 104:
                    // finish follows startActivity, which brings an existing MainActivity forward
                    // and passes the message Bundle under disconnectReasonKey.
                    if (msg.obj instanceof WGuestControl)
                    {
                        final Intent disconnected = new Intent(RemoteDesktopActivity.this, MainActivity.class);
                        disconnected.putExtra(MainActivity.disconnectReasonKey, msg.getData());
                        disconnected.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(disconnected);
                        finish();
                    }
                    break;
                    
                // input assignment info from the host
                case 110:
                    
                    // Only event values 1, 2 and 4 have a message; any other value leaves
                    // infoStringId at 0, so no toast appears.
                    int infoCode = msg.getData().getInt("event");
                    int infoStringId = 0;

                    switch (infoCode)
                    {
                        case 1:
                            infoStringId = R.string.input_assigned;
                            break;

                        case 2:
                            infoStringId = R.string.input_revoked;
                            break;
                                
                        case 4:
                            infoStringId = R.string.input_denied;
                            break;
                            
                        default:
                            break;
                    }
                    if (infoStringId != 0)
                        Toast.makeText(this, infoStringId, Toast.LENGTH_SHORT).show();
                    
                    break;
                
                // screen blank state changed
                case 112:
                 
                    // An arg1 of 0 is reported as blanked and any other value as unblanked.
                    int data = msg.arg1;
                    int mess = 0;
                    if (data == 0)
                    {
                        mess = R.string.screen_blanked;
                    }
                    else
                    {
                        mess = R.string.screen_unblanked;
                    }
                    Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
                    break;
                
                // screen blank request failed
                case 113:
                    // An arg1 of 0 reports a failed blank request, and any other value a failed
                    // unblank request.
                    int err = msg.arg1;
                    int message = 0;
                    if (err == 0)                    
                    {
                        message = R.string.screen_blank_failed;
                    }
                    else
                    {
                        message = R.string.screen_unblank_failed;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    break;

                // part of the desktop bitmap changed
                case 302:
                    
                    // Each 302 message takes one rectangle from the control's queue, redraws just
                    // that area and returns the Rect with releaseRect; a message that finds the
                    // queue empty does nothing.
                    Rect dirtyRect = control.getBitmapInvalidateQueue().pollUsedRect();
                    if (dirtyRect != null)
                    {
                        desktopView.invalidate(dirtyRect);
                        control.getBitmapInvalidateQueue().releaseRect(dirtyRect);
                    }

                    break;

                // whole desktop must be redrawn
                case 303:
                    // A full redraw covers every pending rectangle, so the queue is reset instead
                    // of drained.
                    desktopView.invalidate();
                    control.getBitmapInvalidateQueue().reset();
                    break;

                // desktop bitmap recreated
                case 305:
                    // Pending rectangles belong to the old bitmap, so the queue is cleared before
                    // the new bitmap is shown; the listener is set again so input from the view
                    // reaches this activity.
                    control.getBitmapInvalidateQueue().reset();
                    Bitmap desktopBitmap = control.getDesktopBitmap();
                    desktopView.setImageBitmap(desktopBitmap);
                    desktopView.setListener(this);

                    // Fitting is on only when connection properties exist and their window-fit
                    // value equals 41.
                    boolean fitToWindow = (control.connectionProps() != null && control.connectionProps().getWindowFit() == 41);

                    // A scale stored in the control takes priority and is applied as it is.
                    // Without one, fitting starts from a 0.1 by 0.1 matrix with fit-to-view turned
                    // on. With neither, the view keeps its current matrix.
                    if (control.getDesktopScale() != null)
                    {
                        desktopView.setDisplayMatrix(control.getDesktopScale());
                        desktopView.setFitToView(fitToWindow);
                    }
                    else if (fitToWindow)
                    {
                        Matrix matrix = new Matrix();
                        matrix.setScale(0.1f, 0.1f);
                        desktopView.setFitToView(true);
                        desktopView.setDisplayMatrix(matrix);
                    }
                    // A stored cursor position is restored; otherwise the cursor is placed at the
                    // view's center.
                    if (control.getCursorPosition() != null)
                    {
                        desktopView.moveCursorTo(control.getCursorPosition());
                    }
                    else 
                    {
                        desktopView.centerCursor();
                    }

                    break;

                // host cursor changed
                case 304:
                    // The hotspot's x and y are passed along with the cursor bitmap to
                    // setCursorBitmap.
                    Point hotspot = control.getHostCursorHotspot();
                    desktopView.setCursorBitmap(control.getHostCursorBitmap(), hotspot.x, hotspot.y);
                    
                    break;
            }

        }
    }

    @Override
    public final void onLeftDoubleClick(int x, int y)
    {
        // The single-click pair is followed by 0x203 and a second 0x202, all at the same point.
        this.control.SendMouseEvent(0x201, x, y, 1);
        this.control.SendMouseEvent(0x202, x, y, 1);
        this.control.SendMouseEvent(0x203, x, y, 1);
        this.control.SendMouseEvent(0x202, x, y, 1);
    }

    public final boolean isHostAndroid()
    {
        return control.isHostAndroid();
    }

    @Override
    public final void onRightClick(int x, int y)
    {
        // Same pattern as onLeftClick, with the right-button codes 0x204 and 0x205.
        this.control.SendMouseEvent(0x204, x, y, 1);
        this.control.SendMouseEvent(0x205, x, y, 1);
    }

    public final boolean isHostWinCE()
    {
        return control.isHostWinCE();
    }

    @Override
    public final void onRightDoubleClick(int x, int y)
    {
        // Mirrors onLeftDoubleClick with 0x204, 0x205, 0x206 and 0x205.
        this.control.SendMouseEvent(0x204, x, y, 1);
        this.control.SendMouseEvent(0x205, x, y, 1);
        this.control.SendMouseEvent(0x206, x, y, 1);
        this.control.SendMouseEvent(0x205, x, y, 1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int highLow, branchTo;
        // Events that carry a character string are sent here in full and reported as handled;
        // every other event goes to the default dispatch.
        String message = event.getCharacters();
        boolean result = false;
        if (message != null)
        {
            char[] chars = message.toCharArray();
            
            for (int i=0; i<chars.length; i++)
            {
                char ch =chars[i];
                // A lone low surrogate (0xDC00 to 0xDFFF) lands in this branch and sends nothing.
                if (ch >= 0xd800 && ch <= 0xdfff)
                {
                    // surrogate pair: combine into one code point
                    if (ch >= 0xd800 && ch <= 0xdbff)
                    {
                        highLow = ch;
                        // Reads ahead, so the loop skips the second unit of the pair.
                        ch =chars[++i];
                        if (ch >= 0xd800 && ch <= 0xdfff)
                        {
                            // Ten bits from each unit are joined and 0x10000 is added: D83D DE00
                            // gives (0x3D << 10) | 0x200 = 0xF600, plus 0x10000 = 0x1F600.
                            branchTo = ((highLow & 0x3ff) << 10) | (ch & 0x3ff);
                            // Each code point is sent twice, first with 1 and then with
                            // 0xc0000001, the same pair that the default branch of onKeyUp uses.
                            this.control.SendUnicode(branchTo + 0x10000, 1, false);
                            this.control.SendUnicode(branchTo + 0x10000, 0xc0000001,false);
                        }
                    }
                }
                else
                {
                    this.control.SendUnicode(ch, 1, false);
                    this.control.SendUnicode(ch, 0xc0000001,false);
                }
            }
            result = true;
        }
        else
        {
            result = super.dispatchKeyEvent(event);
        }
        
        return result;
    }

    @Override
    public final void onCursorMove(int x, int y)
    {
        // Plain moves and both hold-and-move callbacks send the same 0x200 code with only the
        // position and no button value.
        this.control.SendMouseEvent(0x200, x, y, 1);
    }

    @Override
    public final void onPositionCursor(int x, int y)
    {
        // Touch-down and touch-up are sent separately as 0x201 and 0x202, so any moves sent in
        // between come between the press and the release.
        this.control.SendMouseEvent(0x201, x, y, 1);
    }

    @Override
    public final void onDepositionCursor(int x, int y)
    {
        this.control.SendMouseEvent(0x202, x, y, 1);
    }

    @Override
    public final void onHoldAndMove(int x, int y)
    {
        this.control.SendMouseEvent(0x200, x, y, 1);
    }

    public void hidePopup()
    {
        // Only one window is dismissed, primaryPopup first; both fields are cleared afterwards,
        // and nothing changes when neither is set.
        PopupWindow popup = primaryPopup == null ? secondaryPopup : primaryPopup;
        if (popup != null)
        {
            popup.dismiss();
            secondaryPopup = null;
            primaryPopup = null;
        }
    }

    /**
     * Takes a View, which it ignores, and does the same as the no-argument version.
     */
    public void hidePopup(View view)
    {
        hidePopup();
    }

    @Override
    public final void onPositionCursorRight(int x, int y)
    {
        this.control.SendMouseEvent(0x204, x, y, 1);
    }

    @Override
    public final void onDepositionCursorRight(int x, int y)
    {
        this.control.SendMouseEvent(0x205, x, y, 1);
    }

    @Override
    public final void onHoldAndMoveRight(int x, int y)
    {
        this.control.SendMouseEvent(0x200, x, y, 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Skin buttons are laid out again after each configuration change; onResume does the same.
        skinButtons.updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_desktop_layout);
        
        desktopView = (RemoteDesktopImageView) findViewById(R.id.desktop);
        // The toolbar starts hidden or shown according to the saved preference that the
        // hide-toolbar menu item toggles.
        boolean showToolbar = !AppPrefs.isToolbarHidden(this);
        findViewById(R.id.custom_layout_ab).setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        
        // skin buttons
        skinButtons = new SkinButtonsManager(this);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        
        findViewById(R.id.keyboard_action).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                keyboardController.toggleKeyboard();
            }
        });
        
        findViewById(R.id.close_session).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                closeSession();
            }
        });
        
        // The gestures dialog opens on every creation while the preference is enabled.
        if (AppPrefs.isGesturesEnabled(this))
        {
            new GesturesDialog(this).show();
        }
        sendKeyButton = (ImageView)findViewById(R.id.send_key);
        sendKeyButton.setOnClickListener(sendKeyListener);
        
        executeCommandButton = (ImageView)findViewById(R.id.execute_command);
        executeCommandButton.setOnClickListener(executeCommandListener);
    }

    @Override
    protected Dialog onCreateDialog(int code)
    {
        Dialog dialog;

        switch (code)
        {
        case 10:
                // Dialog 10 is the restart confirmation, themed through a ContextThemeWrapper; Yes
                // goes to RestartHostClickListener and No to DismissDialogClickListener. The
                // Activity dialog API creates it once and reuses it for later showDialog(10)
                // calls.
                restartDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TransparentAlertDialogStyle)).setTitle(R.string.restart_alert_title).setMessage(R.string.restart_alert_message)
                .setPositiveButton(R.string.yes, new RestartHostClickListener(this))
            .setNegativeButton(R.string.no, new DismissDialogClickListener(this)).create();
            dialog = restartDialog;
            break;

        default:
            dialog = super.onCreateDialog(code);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        
        getMenuInflater().inflate(R.menu.toolbar, menu);
        
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Without a control, no key is forwarded and the event is reported as unhandled, skipping
        // the super call.
        if (control == null )
        {
            return false;
        }
        

        int unicode = event.getUnicodeChar();
        log("onKeyUp # keyCode = " + keyCode + " (" + unicode + ")");
      
        // extended scancodes are prefixed with 0xE0
        char[] extKey = new char[2];
        extKey[0] = 0xe0;
        
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_ENTER:
                // Enter, Delete and Escape are sent once as a Unicode value with 0, instead of the
                // 1 and 0xc0000001 pair used for other characters.
                control.SendUnicode('\r',0,false);
                break;
    
            case KeyEvent.KEYCODE_DEL:
                control.SendUnicode('\b',0,false);
                break;
    
            case KeyEvent.KEYCODE_ESCAPE:
                control.SendUnicode(0x1b,0,false);
                break;
                
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Arrows and forward delete are sent as two scancodes: the 0xE0 prefix and the
                // key's own code.
                extKey[1] = 'K';
                control.SendScancodes(extKey,2);
                break;
                
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                extKey[1] = 'M';
                control.SendScancodes(extKey,2);
                break;
                
            case KeyEvent.KEYCODE_DPAD_DOWN:
                extKey[1] = 'P';
                control.SendScancodes(extKey,2);
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                extKey[1] = 'H';
                control.SendScancodes(extKey,2);
                break;
    
            case KeyEvent.KEYCODE_FORWARD_DEL:
                extKey[1] = 'S';
                control.SendScancodes(extKey,2);
                break;
          
            default:
                // Keys that produce no character send nothing.
                if (unicode != 0)
                {
                    this.control.SendUnicode(unicode, 1, false);
                    this.control.SendUnicode(unicode, 0xc0000001,false);
                }
        }
        // Forwarded keys still go to the superclass, so the return value comes from the default
        // handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean consumed = false;

        switch (item.getItemId())
        {
        case R.id.back_button:
            onBackPressed();
            consumed = true;
            break;

        case R.id.keyboard_action:
            keyboardController.toggleKeyboard();
            consumed = true;
            break;
            
        case R.id.close_session:
            closeSession();
            consumed = true;
            break;

        case R.id.hidetoolbar:
            // Flips the toolbar and saves the new state; when the toolbar is shown again, the
            // keyboard button icon is set from keyboardVisible.
            boolean shown = !AppPrefs.isToolbarHidden(this);
            if (shown)
            {
                findViewById(R.id.custom_layout_ab).setVisibility(View.GONE);
                AppPrefs.setToolbarHidden(this, true);
            }
            else
            {
                findViewById(R.id.custom_layout_ab).setVisibility(View.VISIBLE);
                AppPrefs.setToolbarHidden(this, false);
                ImageView keyboard = (ImageView)findViewById(R.id.keyboard_action);
                if (keyboardVisible)
                {
                    keyboard.setImageResource(R.drawable.keyboard_show); 
                }
                else
                {
                    keyboard.setImageResource(R.drawable.keyboard_close); 
                }
            }
            
            consumed = true;
            break;
        }
        return consumed;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        log("onPause");
        // Unregistered first so that no session messages are handled while paused.
        RemoteDesktopService.getCurrentService().removeSessionListener(this);
        
        // onResume may have finished early without a control
        if (keyboardController != null)
        {
            keyboardController.detach();
        }
        if (control != null)
        {
            // The control is kept, so the next onResume reuses it without another lookup.
            control.pauseSession(1);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        log("onResume");
        // Registered before the control check; when no control is found, finish follows and
        // onPause removes the listener again.
        RemoteDesktopService.getCurrentService().addSessionListener(this);

        // The lookup happens only on the first resume; later resumes keep the control found then.
        if (control == null) {
            control = WGuestControl.getControlByKey(getIntent().getIntExtra("ConnectionControl", 0));
        
            if (control == null)
            {
                WLog.e("RemoteDesktopActivity ! NO CONTROL");
                finish();
                return;
            }
        }
        
        control.checkConnection();

        keyboardController = new SoftKeyboardHelper(this);
        keyboardController.attach();
        
        // The control's startup setting decides on every resume whether the soft keyboard opens.
        if (control.getRCOnScreenKeyboardAtStartup())
        {
            keyboardController.showKeyboard();
        }
        else
        {
            keyboardController.hideKeyboard();
        }

        control.resumeSession(1);

        // request a desktop reinit and a cursor update
        RemoteDesktopService.getMessageHandler().obtainMessage(305, control).sendToTarget();
        // Both messages carry the control as obj so that onMessage's identity check accepts them;
        // through the 305 and 304 branches the view takes up the current bitmap, scale, cursor
        // position and cursor image.
        RemoteDesktopService.getMessageHandler().obtainMessage(304, control).sendToTarget();
        
        control.resetHostCursor();
        
        skinButtons.updateLayout();
    }

    public void onSendCommandButtonClicked(View view)
    {
        // Navigation keys (arrows, both tabs, page up and down, delete) clear this so the popup
        // stays open for repeated presses; every other button closes it after sending.
        boolean hidePopup = true;
        switch (view.getId())
        {
        case R.id.tab_left:
            // Each SendScancodes call passes the array's length as its count.
            this.control.SendScancodes(new char[]{0x2a, 0x0f, 0x8f, 0xaa}, 4);
            hidePopup = false;
            break;
            
        case R.id.left:
            // Arrow, Home, Insert, End, Delete and page keys are sent as a value with 16777216 and
            // true, while tab and escape are sent as plain characters with 0 and false.
            this.control.SendUnicode(37, 16777216, true);
            hidePopup = false;
            break;

        case R.id.down:
            this.control.SendUnicode(40, 16777216, true);
            hidePopup = false;
            break;

        case R.id.right:
            this.control.SendUnicode(39, 16777216, true);
            hidePopup = false;
            break;

        case R.id.up:
            this.control.SendUnicode(38, 16777216, true);
            hidePopup = false;
            break;

        case R.id.tab_right:
            this.control.SendUnicode('\t', 0, false);
            hidePopup = false;
            break;

        case R.id.home:
            this.control.SendUnicode(36, 16777216, true);
            break;

        case R.id.ins:
            this.control.SendUnicode(45, 16777216, true);
            break;

        case R.id.pgup:
            this.control.SendUnicode(33, 16777216, true);
            hidePopup = false;
            break;

        case R.id.end:
            this.control.SendUnicode(35, 16777216, true);
            break;

        case R.id.del:
            this.control.SendUnicode(46, 16777216, true);
            hidePopup = false;
            break;

        case R.id.pgdn:
            this.control.SendUnicode(34, 16777216, true);
            hidePopup = false;
            break;

        case R.id.esc:
            this.control.SendUnicode(27, 0, false);
            break;
            
        case R.id.ctrl_esc:
            this.control.SendScancodes(new char[]{0x1d, 0x01, 0x81, 0x9d}, 4);
            break;

        case R.id.alt_pr:
            this.control.SendScancodes(new char[]{0x38, 0xe0, 0x2a, 0xe0, 0x37, 0xe0, 0xb7, 0xe0, 0xaa, 0xb8}, 10);
            break;

        case R.id.prtscr:
            this.control.SendScancodes(new char[]{0xe0, 0x2a, 0xe0, 0x37, 0xe0, 0xb7, 0xe0, 0xaa}, 8);
            break;

        case R.id.ctrl_alt_del:
            this.control.SendScancodes(new char[]{0x1d, 0x38, 0xe0, 0x53, 0xe0, 0xd3, 0xb8, 0x9d}, 8);
            break;

        case R.id.ctrl_c:
            this.control.SendScancodes(new char[]{0x1d, 0x2e, 0xae, 0x9d}, 4);
            break;
        case R.id.ctrl_v:
            this.control.SendScancodes(new char[]{0x1d, 0x2f, 0xaf, 0x9d}, 4);
            break;
            
        case R.id.bside_android_home:
        // Ids with and without the bside_ prefix send the same code.
        case R.id.android_home:
            this.control.sendSkinButton(193);
            break;
        
        case R.id.bside_android_menu:
        case R.id.android_menu:
            this.control.sendSkinButton(194);
            break;
            
        case R.id.bside_android_back:
        case R.id.android_back:
            this.control.sendSkinButton(195);
            break;
        
        case R.id.bside_wince_left:
        case R.id.wince_left:
            this.control.sendSkinButton(112);
            break;
            
        case R.id.bside_wince_ok:
        case R.id.wince_ok:
            // The OK and Start buttons send 91 first and then a second code.
            this.control.sendSkinButton(91);
            this.control.sendSkinButton(196);
            break;
            
        case R.id.bside_wince_start:
        case R.id.wince_start:
            this.control.sendSkinButton(91);
            this.control.sendSkinButton(195);
            break;
            
        case R.id.bside_wince_right:
        case R.id.wince_right:
            this.control.sendSkinButton(113);
            break;
        }
        if (hidePopup)
        {
            hidePopup();
        }
    }

}
