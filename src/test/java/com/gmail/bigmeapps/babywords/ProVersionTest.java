/*
 * Robolectric checks of the pro-version purchase paths, run against the BillingClient class under
 * stubs, whose static hooks decide what the store reports. Each test seeds one baby and puts the
 * premium_version product into the catalogue. It then opens the about or pro-version dialog from
 * the menu and reads their panels. Results are checked both in the static MainActivity.isPro and
 * in the is_pro and is_pro_just_updated values of AppSettings. Purchases reach the app either
 * through queryPurchases after markPurchased, or through a direct onPurchasesUpdated call on a
 * billing manager.
 */
package com.gmail.bigmeapps.babywords;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gmail.bigmeapps.babywords.settings.SettingsActivity;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProVersionTest extends AppTest {

    private AppSettings settings;

    @Before
    public void baby() throws Exception {
        seedBaby("Mia", "2025-01-01");
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // querySkuDetailsAsync answers only with ids the catalogue holds under the asked type.
        // Without this product the dialog would get an empty list.
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"premium_version\",\"type\":\"inapp\","
                + "\"title\":\"Pro version\",\"description\":\"No ads, all themes\",\"price\":\"$2.99\"}"));
    }

    /**
     * Both dialogs are DialogFragments looked up by tag, and the dialog each one shows is read as
     * an AlertDialog.
     */
    private static AlertDialog dialog(MainActivity activity, String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    private static AlertDialog openProVersion(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_pro_version);
        // idle() runs work posted to the main looper, such as the billing client's delayed
        // answers, before the dialog is read.
        idle();
        return dialog(activity, "ProVersionDialog");
    }

    private static Purchase premium() throws Exception {
        return new Purchase("{\"productId\":\"premium_version\"}", "");
    }

    @Test
    public void freeUsersAboutOffersRemovingAdsThroughTheProVersion() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        AlertDialog about = dialog(activity, "AboutDialog");
        assertEquals(activity.getString(R.string.free_version),
                ((TextView) about.findViewById(R.id.free_paid_version_tv)).getText().toString());

        // On the free version, the about dialog's positive button leads to the pro-version dialog.
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(dialog(activity, "ProVersionDialog").isShowing());
    }

    @Test
    public void buyPanelLaunchesThePremiumFlowWhichTheStandInEndsUnpaid() {
        MainActivity activity = start();
        AlertDialog pro = openProVersion(activity);
        assertEquals(View.VISIBLE, pro.findViewById(R.id.main_buy_view).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.screen_wait).getVisibility());
        assertEquals("Pro version", ((TextView) pro.findViewById(R.id.buy_title_tv)).getText());
        assertEquals("$2.99", ((TextView) pro.findViewById(R.id.price_tv)).getText());

        pro.findViewById(R.id.buy_button).performClick();
        // launchBillingFlow records the sku and type and posts USER_CANCELED with a null list;
        // idle() delivers that answer to the listener.
        idle();

        assertEquals("premium_version", BillingClient.getLastLaunchedSku());
        assertEquals("inapp", BillingClient.getLastLaunchedType());
        // A cancelled flow leaves both the static flag and the stored setting false.
        assertFalse(MainActivity.isPro);
        assertFalse(settings.getBoolean("is_pro"));
    }

    @Test
    public void billingErrorShowsTheErrorPanel() {
        // With the catalogue emptied, the product lookup returns no details, and the dialog shows
        // its error panel instead of the buy view.
        BillingClient.reset();
        AlertDialog pro = openProVersion(start());

        assertEquals(View.VISIBLE, pro.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.main_buy_view).getVisibility());
    }

    @Test
    public void boughtProductIsRestoredAndMakesThePaidVersion() {
        // Calling markPurchased before start() makes queryPurchases("inapp") return a Purchase for
        // the product, which the dialog shows as a restored purchase.
        BillingClient.markPurchased("premium_version");
        MainActivity activity = start();
        AlertDialog pro = openProVersion(activity);

        assertEquals(View.VISIBLE, pro.findViewById(R.id.purchase_restored_layout).getVisibility());
        assertTrue(settings.getBoolean("is_pro"));
        assertTrue(MainActivity.isPro);
        pro.findViewById(R.id.purchase_restored_ok_button).performClick();
        idle();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        AlertDialog about = dialog(activity, "AboutDialog");
        assertEquals(activity.getString(R.string.paid_version),
                ((TextView) about.findViewById(R.id.free_paid_version_tv)).getText().toString());
        Button removeAds = about.getButton(DialogInterface.BUTTON_POSITIVE);
        // Once the version is paid, the about dialog hides its remove-ads button.
        assertEquals(View.GONE, removeAds.getVisibility());
    }

    @Test
    public void purchaseReportedInSettingsReachesMainActivity() throws Exception {
        // MainActivity is built by hand here because the settings intent must be started for a
        // result from this instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The intent started for a result is captured so SettingsActivity can be built from it and
        // its result routed back.
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        SettingsActivity settingsActivity =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();

        // Response code 0 is BillingResponse.OK.
        settingsActivity.getBillingManager().onPurchasesUpdated(0, Collections.singletonList(premium()));

        assertTrue(settingsActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settingsActivity).getResultCode());
        // SettingsActivity has finished with RESULT_OK. receiveResult hands that code to
        // MainActivity, and after idle() the test expects isPro set and the just-updated flag
        // false.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(MainActivity.isPro);
        assertFalse(settings.getBoolean("is_pro_just_updated"));
    }

    @Test
    public void purchaseReportedInMainActivityMakesItPaid() throws Exception {
        MainActivity activity = start();

        // The same OK update on MainActivity's own billing manager sets both the flag and the
        // setting without any idle() call.
        activity.getBillingManager().onPurchasesUpdated(0, Collections.singletonList(premium()));

        assertTrue(MainActivity.isPro);
        assertTrue(settings.getBoolean("is_pro"));
    }
}
