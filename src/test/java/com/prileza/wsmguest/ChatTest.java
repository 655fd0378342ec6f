/*
 * Robolectric tests of the chat screen over a connection to the simulated host pc1 on session 4.
 * Messages echo back from the host into the chat history and the list. Closing the chat stops its
 * session, closing the last session disconnects, and a disconnect returns to MainActivity. chat()
 * runs the whole path from launch through connect and password to the started ChatActivity.
 */
package com.prileza.wsmguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prileza.wsmguest.model.MainTab;
import com.prileza.wsmguest.model.SettingItem;
import com.prileza.wsmguest.ui.ChatActivity;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void tearDown() {
        AppHost.tearDown();
    }

    private static ChatActivity chat() {
        AppHost.launchMain();
        ConnectTest.connect("pc1", 4);
        ConnectTest.typePassword("secret");
        // launchStarted skips any other started activities until it reaches the ChatActivity the
        // connection opened.
        return AppHost.launchStarted(ChatActivity.class);
    }

    private static WGuestControl control() {
        // The control is looked up by address and TCP profile name; it can be null once
        // disconnected, which endChatStopsTheSession allows for.
        return WGuestControl.getByAddressAndProfile("pc1", "TCP/IP (TCP)");
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.activity_chat_input_text)).setText(text);
        // sendMessage is called with a null view; idle then runs what was posted, so the host's
        // reply is in place before the history is read.
        chat.sendMessage(null);
        AppHost.idle();
    }

    private static List<String> history() {
        List<String> lines = new ArrayList<>();
        // Sent items have isEnabled true and get "> ", received ones "< ", e.g. "> hello" followed
        // by "< You wrote: hello".
        for (Object item : control().getChatMessagesList())
            lines.add((((SettingItem) item).isEnabled() ? "> " : "< ") + ((SettingItem) item).getLabel());
        return lines;
    }

    @Test
    public void messagesGoToTheHostAndItsRepliesShow() {
        ChatActivity chat = chat();
        assertEquals("Chat with pc1", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());

        send(chat, "hello");
        send(chat, "how are you");
        assertEquals("[> hello, < You wrote: hello, > how are you, < You wrote: how are you]", history().toString());
        ListView list = chat.getListView();
        // Four items: two sent messages and two replies, in the same order as the history.
        assertEquals(4, list.getAdapter().getCount());
        // Index 3 is the reply to the second message.
        assertEquals("You wrote: how are you", ((SettingItem) list.getAdapter().getItem(3)).getLabel());

        // an empty message is not sent
        send(chat, "   ");
        assertEquals(4, history().size());
    }

    @Test
    public void endChatStopsTheSession() {
        ChatActivity chat = chat();
        AppHost.click(chat.findViewById(R.id.close_session));
        assertTrue(chat.isFinishing());
        assertTrue(AppHost.hostLog().contains("session 4 stopped"));
        // The check passes either when the control is gone or when bit 4 of its session mask is
        // cleared; both give 0.
        assertEquals(0, control() == null ? 0 : control().getSessionMask() & 4);
    }

    @Test
    public void endingTheLastSessionDisconnects() {
        MainActivity main = AppHost.launchMain(MainTab.CONNECTIONS);
        ConnectTest.connect("chatonly1", 4);
        ConnectTest.typePassword("secret7");
        // Tab 3 is Connections; its title carries the active count in brackets.
        TextView title = (TextView) main.getActionBar().getTabAt(3).getCustomView().findViewById(R.id.tab_title);
        assertEquals("Connections (1)", title.getText().toString());

        AppHost.click(AppHost.launchStarted(ChatActivity.class).findViewById(R.id.close_session));
        // Closing the only session brings the count to 0, drops the bracketed count from the tab
        // title and empties the list, which then shows its no-connections text.
        assertEquals(0, WGuestControl.getActiveConnectionsCount());
        assertEquals("Connections", title.getText().toString());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.no_connections), ((TextView) list.getEmptyView()).getText().toString());
    }

    @Test
    public void disconnectGoesBackToTheMainScreen() {
        ChatActivity chat = chat();
        // The disconnect starts from the control, not from the chat UI, yet the chat must still
        // finish and MainActivity must be started.
        control().disconnect();
        AppHost.idle();
        assertTrue(chat.isFinishing());
        assertFalse(AppHost.launchStarted(MainActivity.class).isFinishing());
    }
}
