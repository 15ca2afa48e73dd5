/*
 * Bridges the billing service bind and the helper's shared state. When the binder arrives, it
 * stores the service interface on the helper and checks version 3 support for one-time items, then
 * for subscriptions. It then reports a BillingResult to the optional setup listener. setupDone
 * becomes true only when the one-time check returns 0. A disconnect clears the helper's service
 * reference so later callers see it gone.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the Play Store billing service: on connect it checks in-app billing support,
 * marks the helper set up and reports to the setup listener.
 */
public class BillingServiceConnection implements ServiceConnection {

    private final BillingHelper helper;
    private final BillingHelper.SetupListener listener;

    public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        helper.logDebug("Billing service connected.");
        helper.billingService = IInAppBillingService.Stub.asInterface(service);
        String packageName = helper.context.getPackageName();
        BillingResult result;
        try {
            // Version 3 with type "inapp"; any non-zero reply ends setup here, leaving setupDone
            // untouched and subscriptions unchecked.
            int response = helper.billingService.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                result = new BillingResult(response, "Error checking for billing v3 support.");
            } else {
                helper.subscriptionsSupported = helper.billingService.isBillingSupported(3, packageName, "subs") == 0;
                helper.setupDone = true;
                result = new BillingResult(0, "Setup successful.");
            }
        } catch (RemoteException e) {
            // A remote failure is mapped to the local code -1001, which isFailure reports as
            // failure.
            result = new BillingResult(-1001, "RemoteException while setting up in-app billing.");
        }
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        helper.billingService = null;
    }
}
