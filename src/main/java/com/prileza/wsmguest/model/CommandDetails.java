/*
 * Holds one connection command's name, address, protocol, port and phonebook file path, and
 * carries them between Android components in a Parcel. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them: name, address, phonebook path, port, protocol.
 * Change both together or values will land in the wrong fields. getDescription prefers text from
 * the phonebook file, when one is set, over the plain name.
 */
package com.prileza.wsmguest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.prileza.utils.XmlConfigPhbook;

public class CommandDetails implements Details {

    /**
     * Android reads this static field to rebuild instances. The creator reaches the private Parcel
     * constructor through the package-private two-argument form.
     */
    public static final Parcelable.Creator CREATOR = new CommandDetailsCreator();
    private String name;
    private String address;
    private String protocol;
    private int port;
    private String phonebookPath;

    /**
     * private constructor used for parcel only
     */
    private CommandDetails(final Parcel parcel) {
        name = parcel.readString();
        address = parcel.readString();
        phonebookPath = parcel.readString();
        port = parcel.readInt();
        protocol = parcel.readString();
    }

    /**
     * package-private entry point for the creator
     */
    CommandDetails(final Parcel parcel, final byte overloadMarker) {
        // The byte argument is ignored. It only gives this constructor a signature distinct from
        // the private one, so the creator class in the same package can call it.
        this(parcel);
    }

    private CommandDetails(final String name, final String address, final int port, final String phonebookPath) {
        this.name = name;
        this.address = address;
        this.port = port;
        this.phonebookPath = phonebookPath;
        // Default protocol for the four-argument form. The public constructor overwrites it right
        // after delegating here.
        this.protocol = "TCP/IP (TCP)";
    }

    public CommandDetails(final String name, final String protocol, final String address, final int port, final String phonebookPath) {
        this(name, address, port, phonebookPath);
        this.protocol = protocol;
    }

    public final String getName() {
        return name;
    }

    public final String getAddress() {
        return address;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final boolean hasPhonebook() {

        // A null or empty path both count as no phonebook.
        return !TextUtils.isEmpty(phonebookPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final String getPhonebookPath() {

        return phonebookPath;
    }

    @Override
    public final String getDescription() {
        String description = name;

        if (hasPhonebook()) {

            XmlConfigPhbook xmlConfigPhbook = new XmlConfigPhbook();
            // A zero return from load is treated as success. Any other result keeps the command
            // name as the description.
            if (0 == xmlConfigPhbook.load(phonebookPath)) {
                description = xmlConfigPhbook.getDescription();
                // Example: a phonebook whose description is empty but whose address is set yields
                // that address.
                if (TextUtils.isEmpty(description)) {
                    description = xmlConfigPhbook.getAddress();
                }
            }
            // Runs whether or not the load succeeded, so the loader is released on both paths.
            xmlConfigPhbook.destroy();
        }

        return description;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(phonebookPath);
        dest.writeInt(port);
        dest.writeString(protocol);
    }


}
