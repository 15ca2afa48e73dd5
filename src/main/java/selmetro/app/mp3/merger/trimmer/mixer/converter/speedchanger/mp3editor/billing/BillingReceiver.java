/*
 * Forwards every broadcast it receives to a Listener as a queryInventory call, ignoring the
 * intent's contents; whoever creates it supplies the listener and registers the receiver.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "com.android.vending.billing.PURCHASES_UPDATED" and asks the listener to query the
 * inventory again.
 */
public class BillingReceiver extends BroadcastReceiver {

    public interface Listener {
        void queryInventory();
    }

    private final Listener listener;

    public BillingReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for any delivered intent, so the listener must cope with repeated, back-to-back
        // inventory queries.
        listener.queryInventory();
    }
}
