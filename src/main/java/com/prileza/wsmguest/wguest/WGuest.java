/*
 * Holds the web connect profile name and two data holders describing a remote host and a login
 * reply. HostInfo keeps the host type, name, model and platform. LoginData wraps a HostInfo with
 * flag bits, a code length, the host time, and a message id with its text and arguments. Each
 * toString builds a one-line description for logs, and LoginData's embeds its HostInfo's.
 */
package com.prileza.wsmguest.wguest;

import android.text.TextUtils;

import com.prileza.app.CurrentApplication;
import com.prileza.wsmguest.v18.R;

public final class WGuest {

    /**
     * Read from the app context during class initialisation, so the application context must exist
     * before WGuest is first used.
     */
    public static final String profileName
            = CurrentApplication.getAppContext().getString(R.string.webconnect_profile_name);


    public static final class HostInfo {

        public int HostType;
        public String HostName;
        public String DeviceModel;
        public String DevicePlatform;

        public HostInfo(int hostType, String hostName, String deviceModel, String devicePlatform) {

            HostType = hostType;
            HostName = hostName;
            DeviceModel = deviceModel;
            DevicePlatform = devicePlatform;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();

            sb.append("Host");

            // The name is quoted and left out when null or empty; for example, type 7 with name
            // "pc1" gives "Host 'pc1' on 7".
            if (!TextUtils.isEmpty(HostName))
                sb.append(" '" + HostName + "'");

            sb.append(" on ");

            // Known type codes become platform names, and any other code is printed as its number.
            switch (HostType) {
                case 2:
                    sb.append("Windows");
                    break;
                case 4:
                    sb.append("WinCE");
                    break;
                case 6:
                    sb.append("Linux");
                    break;
                case 9:
                    sb.append("Mac");
                    break;
                case 11:
                    sb.append("iOS");
                    break;
                case 12:
                    sb.append("Android");
                    break;
                default:
                    sb.append(HostType);
                    break;
            }

            // Platform then model follow, joined by a space and a slash, and each is skipped when
            // empty; platform "x" with model "y" adds " x/y".
            if (!TextUtils.isEmpty(DevicePlatform)) {
                sb.append(" ");
                sb.append(DevicePlatform);
            }

            if (!TextUtils.isEmpty(DeviceModel)) {
                sb.append("/");
                sb.append(DeviceModel);
            }
            return sb.toString();
        }
    }

    public static final class LoginData {

        public int Flags, CodeLength, MessageId;

        public long HostTime;

        public String Message, MessageWithArgs;

        public String[] MessageArgs;

        public HostInfo HostInfoData;

        public LoginData(HostInfo hostInfo, int flags, int codeLength, long hostTime, int messageId,
                  String message, String[] messageArgs, String messageWithArgs) {

            HostInfoData = hostInfo;

            Flags = flags;
            CodeLength = codeLength;
            HostTime = hostTime;
            MessageId = messageId;
            Message = message;
            MessageArgs = messageArgs;
            MessageWithArgs = messageWithArgs;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            boolean flagAppended = false;

            // Bit value 2 adds the 2FA part with the code length, and bit value 4 picks "-digits"
            // over "-characters"; Flags 6 with CodeLength 6 give "2FA 6-digits TimeOnHost: " plus
            // the host time.
            if ((Flags & 2) != 0) {

                sb.append("2FA ");
                sb.append(CodeLength);

                if ((Flags & 4) != 0) {
                    sb.append("-digits");
                } else {
                    sb.append("-characters");
                }
                sb.append(
                        " TimeOnHost: " + HostTime);
                flagAppended = true;
            }

            // Later flag names are joined with "|" once any earlier part was written, so Flags 9
            // gives "NoDomain|SecurityServer".
            if ((Flags & 1) != 0) {
                sb.append(flagAppended ? "|" : "");
                sb.append("NoDomain");
                flagAppended = true;
            }

            if ((Flags & 8) != 0) {
                sb.append(flagAppended ? "|" : "");
                sb.append("SecurityServer");
                flagAppended = true;
            }

            // A trailing space separates any flag part from the host text; with no flags set, the
            // host text starts the string.
            if (flagAppended) {
                sb.append(" ");
            }
            // HostInfoData and MessageArgs must be non-null here, or toString throws.
            sb.append(HostInfoData.toString());
            sb.append("Message (Id: " + MessageId);

            if (!TextUtils.isEmpty(Message)) {
                sb.append(":'" + Message + "' ");
            }

            // Each argument prints as its index and quoted value, with null shown as <null>, so
            // {"a", null} gives "0:'a' 1:'<null>' ".
            for (int i = 0; i < MessageArgs.length; i++) {
                sb.append(i + ":'");
                sb.append(MessageArgs[i] != null ? MessageArgs[i] : "<null>");
                sb.append("' ");
            }

            if (!TextUtils.isEmpty(MessageWithArgs)) {
                sb.append(
                        "final: '" + MessageWithArgs + "'");
            }
            sb.append(")");

            return sb.toString();
        }
    }
}
