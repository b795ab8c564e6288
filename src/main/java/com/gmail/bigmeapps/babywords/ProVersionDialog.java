/*
 * Shows the state of the in-app premium purchase by switching panels: a wait panel first, then a
 * buy panel with product details, a restored panel or an error panel. onCreateDialog inflates the
 * layout, wires the four buttons to onClick, shows the wait panel, takes the billing manager from
 * the host activity and starts checkPurchases before returning the dialog. checkPurchases asks
 * whether premium is owned. If it is, the flag is stored and the restored panel is shown.
 * Otherwise the dialog queries "inapp" product details and fills sku and skuType, which the buy
 * button passes to launchPurchaseFlow.
 */
package com.gmail.bigmeapps.babywords;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gmail.bigmeapps.babywords.billing.BillingManager;
import com.gmail.bigmeapps.babywords.billing.BillingManagerProvider;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;

import java.util.List;

public class ProVersionDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private TextView priceText;
    private TextView titleText;
    private TextView descriptionText;

    private View waitView;
    private View buyView;
    private View restoredView;
    private View errorView;
    /**
     * Set by casting getActivity(), so that object must implement BillingManagerProvider or the cast throws.
     */
    private BillingManagerProvider billing;

    /**
     * Filled from the first SkuDetails of a successful query; the buy panel is shown only after
     * they are set.
     */
    private String sku;
    private String skuType;

    /**
     * Called only when the user confirms the restored panel.
     */
    private PurchaseListener listener;

    public interface PurchaseListener {
        void onRestoreOk();
    }

    private void showError() {
        // Billing results arrive asynchronously; if getActivity() is null or finishing, the panels are left
        // as they are.
        if (getActivity() == null || getActivity().isFinishing()) return;

        waitView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void checkPurchases() {
        BillingManager.PremiumCallback pc = new BillingManager.PremiumCallback() {
            @Override
            public void onPremiumResult(final boolean purchased, int response) {
                // response code 0 means the billing request succeeded
                if (response == 0) {
                    if (purchased) {
                        // The is_pro setting persists the purchase, and the static flag updates
                        // the running process.
                        AppSettings.getInstance(getContext()).putBoolean("is_pro", true);

                        MainActivity.isPro = true;

                        showRestored();
                    } else {
                        SkuDetailsResponseListener skudel = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<com.android.billingclient.api.SkuDetails> skudetails) {
                                // Anything other than code 0 with at least one detail shows the
                                // error panel; only the first detail is used and the rest are
                                // ignored.
                                if (responseCode == 0 && skudetails != null && skudetails.size() > 0) {
                                    com.android.billingclient.api.SkuDetails skud = skudetails.get(0);

                                    sku = skud.getSku();
                                    skuType = skud.getType();

                                    titleText.setText(skud.getTitle());
                                    descriptionText.setText(skud.getDescription());
                                    priceText.setText(skud.getPrice());

                                    showBuyView();
                                } else {
                                    showError();
                                }
                            }
                        };

                        // The same "inapp" type is used for both getSkus and the query, so the
                        // product ids and the type match.
                        List<String> skuList = billing.getBillingManager().getSkus("inapp");
                        billing.getBillingManager().querySkuDetails("inapp", skuList, skudel);
                    }
                } else {
                    showError();
                }
            }
        };

        billing.getBillingManager().checkPremium(pc);
    }

    private void showBuyView() {
        // The error panel is not touched here; each check result calls exactly one of showBuyView,
        // showRestored or showError.
        waitView.setVisibility(View.GONE);
        buyView.setVisibility(View.VISIBLE);
    }

    private void showRestored() {
        waitView.setVisibility(View.GONE);
        restoredView.setVisibility(View.VISIBLE);
    }

    private void showWait() {
        waitView.setVisibility(View.VISIBLE);
        // The error panel keeps whatever visibility the layout gives it.
        buyView.setVisibility(View.GONE);
        restoredView.setVisibility(View.GONE);
    }

    public static ProVersionDialog newInstance(PurchaseListener purchaseListener) {
        ProVersionDialog dialog = new ProVersionDialog();
        dialog.listener = purchaseListener;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View about = inflater.inflate(R.layout.dialog_pro_version, null);

        errorView = about.findViewById(R.id.error_layout);

        AppCompatButton errorOkButton = (AppCompatButton) about.findViewById(R.id.error_ok_button);

        errorOkButton.setOnClickListener(this);

        buyView = about.findViewById(R.id.main_buy_view);

        priceText = (TextView) about.findViewById(R.id.price_tv);
        titleText = (TextView) about.findViewById(R.id.buy_title_tv);
        descriptionText = (TextView) about.findViewById(R.id.buy_description_tv);

        AppCompatButton buyButton = (AppCompatButton) about.findViewById(R.id.buy_button);

        buyButton.setOnClickListener(this);

        AppCompatButton cancelBuyButton = (AppCompatButton) about.findViewById(R.id.cancel_buy_button);

        cancelBuyButton.setOnClickListener(this);

        restoredView = about.findViewById(R.id.purchase_restored_layout);

        AppCompatButton okButton = (AppCompatButton) about.findViewById(R.id.purchase_restored_ok_button);

        okButton.setOnClickListener(this);

        waitView = about.findViewById(R.id.screen_wait);

        showWait();

        // This must be assigned before checkPurchases runs, because that method and its callbacks
        // use billing.
        billing = (BillingManagerProvider) getActivity();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setView(about);

        // check billing state
        checkPurchases();

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_button:
                // The dialog closes right after launching the purchase flow and does not receive
                // the purchase result.
                billing.getBillingManager().launchPurchaseFlow(skuType, sku);

                getDialog().dismiss();

                break;
            case R.id.purchase_restored_ok_button:
                listener.onRestoreOk();
                // falls through to close the dialog
            case R.id.cancel_buy_button:
            case R.id.error_ok_button:
                // Cancel, error OK and, through the fall-through, restored OK all close the dialog
                // as a cancel.
                getDialog().cancel();
                break;
            default:
                break;
        }
    }
}
