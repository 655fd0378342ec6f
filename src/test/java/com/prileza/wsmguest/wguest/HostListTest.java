/*
 * Feeds host-list answers straight into the JNI-facing listener handle of WGuestWebRequest and
 * records what reaches onMyCloudHostsList. It checks three answers: a JSON array parsed into
 * HostEntry objects, a body that does not parse, and a failed login. The other listener callbacks
 * are left empty.
 */
package com.prileza.wsmguest.wguest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    /**
     * Written only by the listener; each call overwrites both fields, so each assertion reads the
     * latest answer.
     */
    private int code;
    private HostEntry[] hosts;

    private final WebRequestListener listener = new WebRequestListener() {
        @Override
        public void onMyCloudProfile(int responseCode, int errorCode, MyCloudProfile profile) {
        }

        @Override
        public void onHelpInviteInfo(int errorCode, HelpInviteInfo info) {
        }

        @Override
        public void onMyCloudHostsList(int errorCode, HostEntry[] hostEntry) {
            code = errorCode;
            hosts = hostEntry;
        }
    };

    private WGuestWebRequest.JniListenerHandle handle() {
        // The native side is readied before a WGuestWebRequest is built for the handle.
        com.prileza.utils.NativeGuest.ensureInitialized();
        return new WGuestWebRequest.JniListenerHandle(listener, new WGuestWebRequest(listener));
    }

    @Test
    public void hostListAnswers() {
        // HostInfo is itself a JSON string nested inside the array, hence the doubled escaping.
        handle().OnMyCloudHostsList(200, 1, "[{\"ConnectionHostId\":7,\"DisplayName\":\"Office PC\",\"HostName\":\"pc1\","
                + "\"HostQualifier\":\"\",\"HostInfo\":\"{\\\"dev-type\\\":\\\"pc\\\"}\",\"Age\":0,\"PollFrequency\":30,\"PublicHost\":false}]");
        assertEquals(200, code);
        assertEquals("Office PC", hosts[0].displayName);
        assertEquals("pc1", hosts[0].hostName);

        // a list that does not parse is reported as error 4097
        handle().OnMyCloudHostsList(200, 1, "not json");
        // Although the first argument was 200, a parse failure replaces it with 4097 and passes no
        // list.
        assertEquals(4097, code);
        assertNull(hosts);

        // a failed login passes its code on with no list
        handle().OnMyCloudHostsList(401, 0, "");
        // With an empty body and 401, the 401 reaches the listener unchanged.
        assertEquals(401, code);
        assertNull(hosts);
    }
}
