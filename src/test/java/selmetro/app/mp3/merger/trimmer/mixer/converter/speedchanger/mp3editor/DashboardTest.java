/*
 * Drives DashboardActivity through its banner slot, its share, rate and feedback intents, and its
 * in-app purchase flow. Premium status is read from the IsPreminumVersion preference. The banner
 * test sets it directly; the purchase tests expect it to stay false. The billing tests register an
 * IInAppBillingService.Unpaid binder for the Play Store billing bind intent before the dashboard
 * opens, so BillingHelper connects to it during setup. The inventory query then answers from
 * another thread, and awaitInventory waits for the result to land in the activity's private
 * inventory field.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingResult;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.Inventory;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static DashboardActivity open() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static boolean premium(DashboardActivity dashboard) {
        // A missing key counts as not premium.
        return Mp3EditorApplication.getPreferences(dashboard).getBoolean("IsPreminumVersion", false);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already been dismissed, so the text always comes from a
        // visible dialog.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Binds the unpaid stand-in as the Play Store billing service the dashboard looks for. */
    private static IInAppBillingService.Unpaid bindBillingStandIn() {
        // Two things are needed: the package manager must resolve this exact bind intent, and the
        // application shadow must hand back the given binder when it is bound.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        IInAppBillingService.Unpaid service = new IInAppBillingService.Unpaid();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    /** Lets the inventory query's thread answer on the main thread. */
    private static Inventory awaitInventory(DashboardActivity dashboard) throws InterruptedException {
        // Each round sleeps 10 ms and then runs queued main-thread work, so the result posted back
        // from the query thread is applied. The loop stops when the field is set or after about
        // five seconds, and returns null on timeout.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(dashboard, "inventory") == null; i++) {
            Thread.sleep(10);
            TestMedia.idle();
        }
        return ReflectionHelpers.getField(dashboard, "inventory");
    }

    @Test
    public void theBannerSlotIsFilledUnlessTheUserIsPremium() {
        // A regular user gets one child view in the banner slot.
        assertEquals(1, ((LinearLayout) open().findViewById(R.id.TopBannerAdLayout)).getChildCount());
        // commit writes synchronously, so the next dashboard already reads the user as premium and
        // leaves the slot empty.
        Mp3EditorApplication.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("IsPreminumVersion", true).commit();
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.TopBannerAdLayout)).getChildCount());
    }

    @Test
    public void shareRateAndFeedbackSendTheirIntents() {
        DashboardActivity dashboard = open();
        // The store link ends with the package name. The share text and the rate URI are both
        // checked against it.
        String store = "https://play.google.com/store/apps/details?id=" + dashboard.getPackageName();

        dashboard.findViewById(R.id.ShareAppLayout).performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        dashboard.findViewById(R.id.RateLayout).performClick();
        Intent rate = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(store), rate.getData());

        dashboard.findViewById(R.id.MoreAppLayout).performClick();
        // Feedback is also wrapped in a chooser; the inner intent is a mailto SENDTO with a
        // subject.
        Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void purchaseWithoutBillingServiceWarnsAndStaysUnpaid() {
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.PurchaseAppLayout).performClick();
        // With no billing service bound, the purchase click shows an error dialog and grants
        // nothing.
        assertTrue(dialogText().contains("Error launching purchase flow"));
        assertFalse(premium(dashboard));
    }

    @Test
    public void boundStandInSetsUpOwnsNothingAndRefusesThePurchase() throws Exception {
        bindBillingStandIn();
        DashboardActivity dashboard = open();
        // Binding succeeded, so setup is complete as soon as the activity is created.
        assertTrue(dashboard.billingHelper.isReady());
        Inventory inventory = awaitInventory(dashboard);
        assertNotNull(inventory);
        // The service holds no purchases, so the product SKU is absent from the inventory.
        assertNull(inventory.getPurchase(dashboard.productSku));

        BillingResult[] ended = new BillingResult[1];
        BillingHelper.PurchaseListener original = dashboard.purchaseListener;
        // Wrapping the listener records the result and still passes it on to the activity's own
        // handling.
        dashboard.purchaseListener = result -> {
            ended[0] = result;
            original.onPurchaseEnded(result);
        };
        dashboard.findViewById(R.id.PurchaseAppLayout).performClick();
        // The refused purchase reaches the listener with response code 4. Unlike the case with no
        // service, it opens no dialog.
        assertEquals(4, ended[0].responseCode);
        assertFalse(premium(dashboard));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownedItemSignedByAnotherKeyDoesNotMakeTheUserPremium() throws Exception {
        IInAppBillingService.Unpaid service = bindBillingStandIn();
        // A freshly generated key pair, unrelated to any key the app holds, signs the purchase
        // data.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PrivateKey otherKey = generator.generateKeyPair().getPrivate();
        String data = "{\"productId\":\"best_mp3_editor_\",\"purchaseState\":0}";
        // The signature is built the same way as the app expects (SHA1withRSA over the UTF-8
        // bytes, Base64 with no line wraps), so only the key differs.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey);
        signer.update(data.getBytes("UTF-8"));
        service.addPurchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));

        DashboardActivity dashboard = open();
        Inventory inventory = awaitInventory(dashboard);
        assertNotNull(inventory);
        // The signature check fails, so the owned item is left out of the inventory and the user
        // stays unpaid.
        assertNull(inventory.getPurchase(dashboard.productSku));
        assertFalse(premium(dashboard));
    }
}
