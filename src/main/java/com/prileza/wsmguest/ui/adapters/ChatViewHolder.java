/*
 * Caches the message TextView so recycled rows skip findViewById lookups.
 */
package com.prileza.wsmguest.ui.adapters;

import android.widget.TextView;

final class ChatViewHolder {
    TextView text;
}
