/*
 * Wraps the bound IInAppBillingService. queryInventoryAsync lists owned in-app items on a worker
 * thread, and handleActivityResult finishes a purchase flow when its request code comes back. Both
 * accept a purchase only if verifyPurchase passes. Response codes 0 to 8 come from the service and
 * are named by getResponseDesc; the negative codes -1001, -1003 and -1005 are set by this class.
 * flagStartAsync and flagEndAsync allow one async operation at a time, and queryInventoryAsync
 * needs checkSetupDone to pass first.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing through the Play Store billing service (API 3). A purchase counts only when its
 * data verifies against the public key given to the constructor.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";
    /**
     * Indexed by response code, so code 7 reads "Item Already Owned".
     */
    private static final String[] RESPONSE_DESC = {"OK", "User Canceled", "Unknown",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error",
            "Item Already Owned", "Item not owned"};

    public Context context;
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection;
    /**
     * Must be true before queryInventoryAsync. isReady also requires billingService.
     */
    public boolean setupDone = false;
    public boolean subscriptionsSupported = false;
    public boolean debugLog = false;
    /**
     * Compared in handleActivityResult to tell this helper's purchase result apart from other
     * activity results.
     */
    public int requestCode;
    /**
     * If set, it is told the outcome of every purchase result handled.
     */
    public PurchaseListener purchaseListener;
    public String purchasingItemType;
    private final String publicKey;
    /**
     * Name of the running async operation, or null when none is running.
     */
    private String asyncOperation;

    public BillingHelper(Context context, String publicKey) {
        // Keeps the application context rather than the one passed in, so a passed activity is not
        // held.
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface PurchaseListener {
        void onPurchaseEnded(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryAvailable(BillingResult result, Inventory inventory);
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    /** Nothing in the app disposes the helper, so there is nothing to refuse here. */
    public void checkNotDisposed() {
    }

    public void checkSetupDone(String operation) throws BillingException {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): billing helper is not set up.");
            throw new BillingException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    public boolean isReady() {
        return setupDone && billingService != null;
    }

    public void flagStartAsync(String operation) {
        // Starting a second operation before flagEndAsync throws, for example a new purchase begun
        // before the previous result arrived.
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    public void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public void logError(String message) {
        Log.e(TAG, "In-app billing error: " + message);
    }

    /** The bundle's RESPONSE_CODE; a missing one means OK. */
    public int getResponseCodeFromBundle(Bundle bundle) {
        // Example: a null bundle or a missing key gives 0 (OK), an Integer 7 or a Long 7 gives 7,
        // and a String throws.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    public static String getResponseDesc(int code) {
        // Example: 3 gives "Billing Unavailable", 12 gives "12:Unknown", and -1005 gives
        // "-1005:Unknown".
        return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
    }

    /** Reads the owned items off the UI thread and answers the listener on it. */
    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // A handler on the main looper, so the listener runs on the UI thread while the query runs
        // on a new thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    Bundle owned = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
                    int response = getResponseCodeFromBundle(owned);
                    if (response != 0) {
                        result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
                    } else {
                        List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Data and signatures are matched by index. An item whose signature fails
                        // is left out without changing the result.
                        for (int i = 0; i < dataList.size(); i++) {
                            String data = dataList.get(i);
                            if (verifyPurchase(data, signatures.get(i))) {
                                // Keyed by the productId inside the purchase JSON. The value is
                                // the raw JSON.
                                inventory.purchases.put(new JSONObject(data).getString("productId"), data);
                            }
                        }
                        result = new BillingResult(0, "Inventory refresh successful.");
                    }
                } catch (Exception e) {
                    logError("Error refreshing inventory: " + e);
                    // Any failure, such as a missing list or bad JSON, gives -1001. Purchases
                    // added before it stay in the inventory that is passed on.
                    result = new BillingResult(-1001, "Error refreshing inventory.");
                }
                final BillingResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryAvailable(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Ends the purchase flow started with requestCode and tells purchaseListener; false for any
     * other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            // Results for other request codes are left alone, including the async flag.
            return false;
        }
        // The async operation ends before any check, so a new one can start whatever the outcome.
        flagEndAsync();
        // Null data counts as response 0 here. If the result code is OK, it then fails
        // verification below with -1003.
        int response = data == null ? 0 : getResponseCodeFromBundle(data.getExtras());
        BillingResult result;
        // Checks run in this order: any result code other than RESULT_OK gives -1005, even with a
        // response code present; then a non-zero response code; then the signature; only then
        // success with 0.
        if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(-1005, "User canceled.");
        } else if (response != 0) {
            result = new BillingResult(response, "Problem purchasing item: " + getResponseDesc(response));
        } else if (data == null || !verifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            result = new BillingResult(-1003, "Purchase signature verification failed.");
        } else {
            result = new BillingResult(0, "Success");
        }
        logDebug("Purchase ended: " + result.responseCode + " " + result.message);
        if (purchaseListener != null) {
            purchaseListener.onPurchaseEnded(result);
        }
        return true;
    }

    /** True only when the Base64 signature is a SHA1withRSA signature of the data by the public key. */
    private boolean verifyPurchase(String data, String signature) {
        // Any exception, such as null data, bad Base64 or an unusable key, ends in false. The key
        // is rebuilt on every call.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (Exception e) {
            logError("Purchase verification failed: " + e);
        }
        return false;
    }
}
