/*
 * Shows the app's home screen, where each tile opens a feature screen or runs a share, rate or
 * feedback helper. Most audio tools open SongSelector with an integer "ACTION" extra that picks
 * the operation. onCreate also sets up in-app billing: it binds to the Play Store billing service,
 * and once setup succeeds it registers a BillingReceiver and queries inventory. inventoryListener
 * and purchaseListener save ownership of productSku in the "IsPreminumVersion" preference and hide
 * the banner. The purchase tile drives BillingHelper's purchase flow in place, and
 * onActivityResult hands the returning result back to the helper so that purchaseListener is told.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences.Editor;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingServiceConnection;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.Inventory;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingReceiver;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing.BillingResult;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AppInitializer;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.SettingsPrefs;

import java.util.List;

public class DashboardActivity extends AppCompatActivity implements BillingReceiver.Listener {

    /**
     * Holds the banner ad view; the billing listeners hide the whole container once premium
     * ownership is saved.
     */
    private LinearLayout topBannerAdLayout;
    /**
     * Stays null when there was no network at creation or AdHelper returned nothing, so every
     * lifecycle method checks it before use.
     */
    private AdView adView;
    private LinearLayout trimLayout, mixLayout, creationLayout,changeSpeedLayout ,moreAppLayout, shareAppLayout,
            rateLayout,splitLayout,videoToAudioLayout,reverseLayout,muteLayout,convertLayout,mergeLayout,purchaseAppLayout;
    private ImageView settingImageView;

    /**
     * Created only inside the setup listener after a successful setup, so it stays null when
     * billing is unavailable.
     */
    private BillingReceiver billingReceiver;
    /**
     * Package-private and built once in onCreate before the service is bound; the purchase tile,
     * both listeners and onActivityResult all reach it through this field.
     */
    BillingHelper billingHelper;
    /**
     * Last inventory from a successful query; it is null until then, and the restore and purchase
     * paths show a warning dialog instead of checking ownership.
     */
    private Inventory inventory ;
    /**
     * The single SKU that is looked up in the inventory and passed to getBuyIntent.
     */
    String productSku = "best_mp3_editor_";
    /**
     * Request code used to start the purchase UI; it is copied into the helper so
     * handleActivityResult can tell its own result from other activity results.
     */
    public static int requestCode = 450;
    /**
     * Assigned in onCreate before billing setup starts, so it is set before any purchase can run;
     * the helper calls it when the flow ends.
     */
    public BillingHelper.PurchaseListener purchaseListener;
    /**
     * Assigned before the service is bound, because both the first query at setup and later
     * queryInventory calls pass it to queryInventoryAsync.
     */
    public BillingHelper.InventoryListener inventoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale change it makes is already in place when the
        // layout is inflated.
        Mp3EditorApplication.applyLocale(DashboardActivity.this);
        setContentView(R.layout.activity_main);

        trimLayout = (LinearLayout) findViewById(R.id.Mp3TrimLayout);
        mixLayout = (LinearLayout) findViewById(R.id.Mp3MixLayout);
        mergeLayout = (LinearLayout) findViewById(R.id.Mp3MergeLayout);
        convertLayout = (LinearLayout) findViewById(R.id.Mp3ConvertLayout);
        changeSpeedLayout = (LinearLayout) findViewById(R.id.ChangeSpeedLayout);
        creationLayout = (LinearLayout) findViewById(R.id.mp3CreationLayout);
        muteLayout = (LinearLayout) findViewById(R.id.Mp3MuteLayout);
        videoToAudioLayout = (LinearLayout) findViewById(R.id.VideotoAudioLayout);
        topBannerAdLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
        reverseLayout = (LinearLayout) findViewById(R.id.Mp3ReverseLayout);
        rateLayout = (LinearLayout) findViewById(R.id.RateLayout);
        splitLayout = (LinearLayout) findViewById(R.id.Mp3SplitLayout);
        moreAppLayout = (LinearLayout) findViewById(R.id.MoreAppLayout);
        shareAppLayout = (LinearLayout) findViewById(R.id.ShareAppLayout);
        purchaseAppLayout = (LinearLayout) findViewById(R.id.PurchaseAppLayout);
        settingImageView = (ImageView) findViewById(R.id.AppSettingImageView);

        // The banner is only built when a network is available; offline, adView stays null and the
        // container stays empty.
        if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
            adView = AdHelper.createBannerAd(DashboardActivity.this);
            if (adView != null) {
                topBannerAdLayout.addView(adView);
            }
        }

        trimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Every feature tile bumps this counter before it navigates; the share, rate,
                // feedback and purchase tiles do not.
                SettingsPrefs.incrementClickCount();

                // Check if we need to open settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(DashboardActivity.this)) {
                        Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                        // ACTION 1 picks the trim operation in SongSelector; the other tiles pass
                        // 4 to 8 to choose their tools.
                        mIntent.putExtra("ACTION", 1);
                        DashboardActivity.this.startActivity(mIntent);
                        // Passing 0 for both animations turns off the transition between screens.
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" URI makes the system settings screen open for this app
                        // alone.
                        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        // The system settings screen is launched in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                else {
                    Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                    mIntent.putExtra("ACTION", 1);
                    DashboardActivity.this.startActivity(mIntent);
                    overridePendingTransition(0, 0);
                }
            }
        });

        mixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, Mp3Mixer.class);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        videoToAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, ChooseVideoActivity.class);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        mergeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                startActivity(new Intent(DashboardActivity.this, MergeMp3.class));
                overridePendingTransition(0, 0);
            }
        });
        reverseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                mIntent.putExtra("ACTION", 8);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        convertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                mIntent.putExtra("ACTION", 6);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        splitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                mIntent.putExtra("ACTION", 7);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        changeSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                mIntent.putExtra("ACTION", 4);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        creationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, MyCollectionActivity.class);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });

        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, SongSelector.class);
                mIntent.putExtra("ACTION", 5);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });



        // Despite the tile's name, this opens the feedback email helper.
        moreAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                AppUtils.sendFeedbackEmail(DashboardActivity.this);
            }
        });


        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                AppUtils.shareApp(DashboardActivity.this);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                AppUtils.openAppStorePage(DashboardActivity.this);
            }
        });

        // Starts a purchase when the premium preference is unset; otherwise it re-checks ownership
        // against the cached inventory.
        purchaseAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The saved preference alone decides which branch runs; no inventory query happens
                // on click.
                boolean isPurchaseVersion = Mp3EditorApplication.getPreferences(DashboardActivity.this).getBoolean("IsPreminumVersion", false);
                if (!isPurchaseVersion) {
                    try {
                        DashboardActivity activity = DashboardActivity.this;
                        int code = DashboardActivity.requestCode;
                        try {
                            BillingHelper helper = activity.billingHelper;
                            String sku = activity.productSku;
                            BillingHelper.PurchaseListener listener = activity.purchaseListener;
                            // These checks guard the flow. If any of them throws BillingException,
                            // the catch below shows a dialog and calls flagEndAsync. Every other
                            // exit that does not open the buy UI also calls flagEndAsync, so the
                            // async flag set here is never left raised.
                            helper.checkNotDisposed();
                            helper.checkSetupDone("launchPurchaseFlow");
                            helper.flagStartAsync("launchPurchaseFlow");
                            if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
                                BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                                helper.flagEndAsync();
                                if (listener != null) {
                                    listener.onPurchaseEnded(result);
                                }
                            } else {
                                try {
                                    helper.logDebug("Constructing buy intent for " + sku + ", item type: inapp");
                                    // Asks the bound service for a buy bundle for the SKU with an
                                    // empty payload; the response code is read from the bundle,
                                    // and any value other than 0 ends the flow with a failure
                                    // result.
                                    Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", "");
                                    int response = helper.getResponseCodeFromBundle(buyIntentBundle);
                                    if (response != 0) {
                                        helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
                                        helper.flagEndAsync();
                                        BillingResult result = new BillingResult(response, "Unable to buy item");
                                        if (listener != null) {
                                            listener.onPurchaseEnded(result);
                                        }
                                    } else {
                                        // On success the bundle's BUY_INTENT PendingIntent opens
                                        // the store's purchase screen.
                                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                        helper.logDebug("Launching buy intent for " + sku + ". Request code: " + code);
                                        // Request code, listener and item type are stored on the
                                        // helper before launching, so handleActivityResult can
                                        // match the result and report it. The async flag stays
                                        // raised until then.
                                        helper.requestCode = code;
                                        helper.purchaseListener = listener;
                                        helper.purchasingItemType = "inapp";
                                        // The result comes back through onActivityResult with this
                                        // request code; empty fill-in intent and zero flags.
                                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), code,
                                                new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                                    }
                                } catch (IntentSender.SendIntentException ex) {
                                    helper.logError("SendIntentException while launching purchase flow for sku " + sku);
                                    ex.printStackTrace();
                                    helper.flagEndAsync();
                                    BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                                    if (listener != null) {
                                        listener.onPurchaseEnded(result);
                                    }
                                } catch (RemoteException ex) {
                                    helper.logError("RemoteException while launching purchase flow for sku " + sku);
                                    ex.printStackTrace();
                                    helper.flagEndAsync();
                                    BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                                    if (listener != null) {
                                        listener.onPurchaseEnded(result);
                                    }
                                }
                            }
                        } catch (BillingHelper.BillingException ex) {
                            AppUtils.showWarningDialog(activity, "Error launching purchase flow. Please Try Again or Try Restoring Purchase!");
                            activity.billingHelper.flagEndAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showWarningDialog(DashboardActivity.this, "Something went wrong please try again later!");
                    }
                } else {
                    // Restore path: it needs an inventory from a successful query, and it writes
                    // the premium flag again when the SKU is found there.
                    if (inventory != null) {
                        boolean verificationResult = inventory.getPurchase(productSku) != null;
                        if (verificationResult) {
                            Editor edit = Mp3EditorApplication.getPreferences(DashboardActivity.this).edit();
                            edit.putBoolean("IsPreminumVersion", true).apply();
                            AppUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                        } else {
                            AppUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                        }
                    } else {
                        AppUtils.showWarningDialog(DashboardActivity.this, "NO BME_Inventory!!");
                    }
                }
            }
        });

        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                SettingsPrefs.incrementClickCount();
                final Intent mIntent = new Intent(DashboardActivity.this, AppSettingActivity.class);
                DashboardActivity.this.startActivity(mIntent);
                overridePendingTransition(0, 0);
            }
        });


        // Called for every inventory query, at setup and through queryInventory. It returns early
        // if billingHelper is null. A failed result leaves the cached inventory as it was. On
        // success the inventory is cached, and if productSku is owned the premium flag is saved
        // and the banner hidden.
        inventoryListener = new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryAvailable(BillingResult result, Inventory inventory) {

                if (billingHelper == null) {
                    return;
                }

                if (!result.isFailure()) {
                    DashboardActivity.this.inventory = inventory;
                    if (DashboardActivity.this.inventory != null) {
                        boolean b = DashboardActivity.this.inventory.getPurchase(productSku) != null;

                        if (b) {
                            Editor edit = Mp3EditorApplication.getPreferences(DashboardActivity.this).edit();
                            edit.putBoolean("IsPreminumVersion", true).apply();
                            topBannerAdLayout.setVisibility(View.GONE);
                        }

                    }
                }
            }
        };
        // Called by the helper when a purchase flow ends, and directly from the failure paths of
        // the purchase tile.
        purchaseListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseEnded(BillingResult result) {

                // Response code 7 is checked against the cached inventory before the preference is
                // written; with no inventory only a warning dialog is shown.
                if (result.responseCode == 7) {
                    if (inventory != null) {
                        boolean b = inventory.getPurchase(productSku) != null;
                        if (b) {
                            Editor edit = Mp3EditorApplication.getPreferences(DashboardActivity.this).edit();
                            edit.putBoolean("IsPreminumVersion", true).apply();
                            AppUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                            topBannerAdLayout.setVisibility(View.GONE);
                        } else {
                            AppUtils.showWarningDialog(DashboardActivity.this, "Purchases Restored!");
                            topBannerAdLayout.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtils.showWarningDialog(DashboardActivity.this, "NO BME_Inventory!!");
                    }
                }
                else {
                    // Any other non-failure result saves premium and hides the banner without
                    // checking the inventory.
                    if (!result.isFailure()) {
                        Editor edit = Mp3EditorApplication.getPreferences(DashboardActivity.this).edit();
                        edit.putBoolean("IsPreminumVersion", true).apply();
                        topBannerAdLayout.setVisibility(View.GONE);
                    }
                }
            }
        };

        String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // The helper gets this activity as its context, which is later used to bind the service
        // and to read the package name.
        billingHelper = new BillingHelper(this, publicKey);
        final BillingHelper helper = billingHelper;
        helper.checkNotDisposed();
        // Turns on the helper's logDebug output for this run.
        helper.debugLog = true;
        final BillingHelper billingHelper2 = billingHelper;
        // Runs once binding completes or fails. On success, and only while the helper still
        // exists, it registers a BillingReceiver for the purchases-updated broadcast with this
        // activity as its listener, then starts the first inventory query. A query error is
        // dropped, so inventory stays null until a later query succeeds.
        final BillingHelper.SetupListener mGotIABInventoryListener = new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    if (DashboardActivity.this.billingHelper == null) {
                        return;
                    } else {
                        billingReceiver = new BillingReceiver(DashboardActivity.this);
                        DashboardActivity.this.registerReceiver(billingReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                        try {
                            DashboardActivity.this.billingHelper.queryInventoryAsync(inventoryListener);
                        } catch (BillingHelper.BillingException ex) {
                        }
                    }
                }
            }
        };

        // Bind to the Play Store billing service
        billingHelper2.checkNotDisposed();
        // Setup is done in place on this helper; running it a second time on the same instance
        // throws instead of binding twice.
        if (billingHelper2.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        } else {
            billingHelper2.logDebug("Starting in-app billing setup.");
            // The connection object holds the setup listener, so the bound service can report the
            // setup result back to it.
            billingHelper2.serviceConnection = new BillingServiceConnection(billingHelper2, mGotIABInventoryListener);
            Intent bindIntent;
            bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            bindIntent.setPackage("com.android.vending");
            List<ResolveInfo> services;
            // Binds only if the Play Store package resolves the billing service intent. Otherwise
            // a result with code 3 goes straight to the setup listener. That listener acts only on
            // success, so no receiver is registered and no query runs.
            services = billingHelper2.context.getPackageManager().queryIntentServices(bindIntent, 0);
            if (services != null && !services.isEmpty()) {
                billingHelper2.context.bindService(bindIntent, billingHelper2.serviceConnection, 1);
            } else {
                BillingResult unavailableResult;
                unavailableResult = new BillingResult(3, "Billing service unavailable on device.");
                mGotIABInventoryListener.onSetupFinished(unavailableResult);
            }
        }
    }

    /**
     * The helper handles results that carry its stored request code and returns true for them; any
     * other result goes on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * BillingReceiver.Listener callback, reached through the receiver registered at setup; it
     * re-queries inventory, and the query result goes through inventoryListener. A
     * BillingException is only printed, so the cached inventory stays as it was.
     */
    @Override
    public final void queryInventory() {
        try {
            this.billingHelper.queryInventoryAsync(this.inventoryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the banner, if one exists, while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Resumes the banner, if one exists; it may also show an interstitial each time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // An interstitial is shown only when SettingsPrefs allows it and a network is available.
        if (SettingsPrefs.shouldShowInterstitial() && AppUtils.isNetworkAvailable(DashboardActivity.this))
            AppInitializer.showInterstitial(DashboardActivity.this);
    }
}
