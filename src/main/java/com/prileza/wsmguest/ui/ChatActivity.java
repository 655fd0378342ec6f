/*
 * Shows the chat for one remote connection and keeps it in step with session events. onResume
 * finds the WGuestControl from the "ConnectionControl" intent extra, copies its stored chat
 * messages into the list adapter and registers with RemoteDesktopService; onPause unregisters and
 * pauses the chat session. Incoming messages arrive through onMessage and are appended as received
 * items. sendMessage appends the typed text as a sent item and passes it to the control. A
 * disconnect returns the user to MainActivity with the disconnect data, and a stopped chat session
 * closes the screen.
 */
package com.prileza.wsmguest.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.SoftKeyboardHelper;
import com.prileza.wsmguest.model.SettingItem;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.ui.adapters.ChatAdapter;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.ArrayList;

public class ChatActivity extends ListActivity implements DesktopSessionListener
{
    /**
     * Appends to the adapter's backing list, refreshes the adapter and scrolls to the last row, so
     * the newest message stays visible.
     */
    private void addMessage(SettingItem item)
    {
        messages.add(item);
        messageAdapter.notifyDataSetChanged();
        getListView().setSelection(messages.size() - 1);
    }

    private static boolean logEnabled = false;

    private static void log(String msg)
    {
        if (logEnabled)
        {
            WLog.v("ChatActivity: " + msg);
        }
    }

    /**
     * Looked up again on every onResume and null until then; onMessage depends on the listener
     * being registered only after a non-null control is found.
     */
    WGuestControl control = null;
    SoftKeyboardHelper keyboardController;
    
    private TextView titleView;
    private EditText inputField;
    /**
     * Holds SettingItem entries whose boolean marks a message as sent from this side (true) or
     * received (false).
     */
    private ArrayList messages;
    private ChatAdapter messageAdapter;

    @Override
    public final void onMessage(Message msg)
    {
        // equals is called on control, so control must be set here; onResume registers the
        // listener only after finding a non-null control, and onPause removes it.
        if (this.control.equals(msg.obj))
        {
            log("handleMessage msg = " + msg);
            
            switch (msg.what)
            {
                // connection closed: return to the main screen with the disconnect data
                case 104:
                    log("CON_ONDISCONNECT");
                    // finish comes before startActivity; FLAG_ACTIVITY_REORDER_TO_FRONT brings an
                    // existing MainActivity instance forward instead of stacking a new one, and
                    // the message Bundle travels under disconnectReasonKey.
                    finish();
                    log("CON_ONDISCONNECT 1");
                    final Intent disconnected = new Intent(ChatActivity.this, MainActivity.class);
                    log("putExtra INTENT_DISCONNECT_DATA" + msg.getData());
                    disconnected.putExtra(MainActivity.disconnectReasonKey, msg.getData());
                    disconnected.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(disconnected);
                    log("CON_ONDISCONNECT 3");
                    break;

                // session event; 4 is the stopped chat session
                case 501:
                    int eventCode = msg.arg1;
                    if (eventCode == 4)
                    {
                        log("SESSION_STOPPED" );
                        // While the connection is closing, the screen is left open here; only a
                        // stop of the chat session outside of closing finishes it.
                        if (!control.isConnectionClosing())
                            finish();
                    }
                    
                    break;
                    
                // incoming chat message
                case 403:
                    Bundle bundle = msg.getData();
                    addMessage(new SettingItem(bundle.getString("text"), false));
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_activity_chat);
        inputField = (EditText) findViewById(R.id.activity_chat_input_text);
        titleView = (TextView)findViewById(R.id.chat_title);
        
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
        
        findViewById(R.id.close_session).setOnClickListener(new ChatEndSessionClickListener(this));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        log("onPause");
        // Removed before pausing so session messages are not handled while the screen is in the
        // background.
        RemoteDesktopService.getCurrentService().removeSessionListener(this);
        
        keyboardController.detach();
        
        if (control != null)
        {
            // 4 is the value this screen passes to pauseSession, setVisibility and resumeSession;
            // RemoteDesktopActivity passes 1 for its session.
            control.pauseSession(4);
            control.setVisibility(false, 4);
        }
    }
    

    @Override
    protected void onResume()
    {
        super.onResume();
        log("onResume");
        
        // A new helper is built and attached on each resume and detached in onPause, so it is
        // attached only while the screen is in front.
        keyboardController = new SoftKeyboardHelper(this);
        keyboardController.attach();
        
        control = WGuestControl.getControlByKey(getIntent().getIntExtra("ConnectionControl", 0));

        if (control != null)
        {
            titleView.setText(String.format(getText(R.string.chat_header).toString(), control.getAddress()));
        }

        if (control == null)
        {
            finish();
        }
        else
        {
            // A new list is filled from the control's stored messages, so later addMessage calls
            // change this list, which the adapter shows.
            messages = new ArrayList<SettingItem>(control.getChatMessagesList());

            messageAdapter = new ChatAdapter(this, messages);
            setListAdapter(messageAdapter);
            messageAdapter.notifyDataSetChanged();
            // Registration comes after the adapter exists, so an incoming message handled by
            // onMessage always has a list to append to.
            control.checkConnection();
            RemoteDesktopService.getCurrentService().addSessionListener(this);

            control.setVisibility(true, 4);
            
            control.resumeSession(4);
        }
    }

    public void sendMessage(View v)
    {
        // Whitespace is trimmed and an empty result is ignored, so nothing is shown or sent;
        // otherwise the field is cleared, the text is shown at once as a sent item, and then it is
        // handed to the control.
        String message = inputField.getText().toString().trim();
        if (message.length() > 0)
        {
            inputField.setText("");
            addMessage(new SettingItem(message, true));
            control.sendChatMessage(message);
        }
    }

}
