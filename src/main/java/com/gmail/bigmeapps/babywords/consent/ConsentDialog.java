/*
 * Runs the ad-consent flow. loadConsentStatus asks the consent library for the stored status, then
 * either reports straight to the host through ConsentListener or shows the consent dialog. In the
 * dialog, yes and no store PERSONALIZED or NON_PERSONALIZED and report finished, buy-pro reports
 * onBuyProSelected instead, and a learn-more link opens a second dialog listing ad providers. The
 * main dialog is kept in a field so that dismiss() can close it from outside.
 */
package com.gmail.bigmeapps.babywords.consent;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.babywords.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

public class ConsentDialog {

    private final Context context;
    private AlertDialog dialog;
    private ConsentListener listener;

    public ConsentDialog(Context context){
        this.context = context;
        // The Context must implement ConsentListener, or this cast throws ClassCastException at
        // construction rather than when a callback fires.
        this.listener = (ConsentListener) context;

    }


    /**
     * Opens a second, non-cancelable dialog over the consent dialog. It is held only in a local
     * variable, so dismiss() never closes it and only its back button does. The provider grid is
     * filled from getAdProviders at the moment this opens.
     */
    private void showMoreInfo(){

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context,R.style.Custom_Dialog);

            final View view = LayoutInflater.from(context).inflate(R.layout.eu_consent_more,null);
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();

            dialog.show();

            TextView txtConsentMoreDescription1 = view.findViewById(R.id.txtConsentMoreDescription1);
            txtConsentMoreDescription1.setText(ConsentText.getMoreDescription(context));

            TextView txtConsentMoreLearnMore = view.findViewById(R.id.txtConsentMoreLearnMore);
            txtConsentMoreLearnMore.setText(Html.fromHtml("<a href=https://apps.example/privacy/>" +
                    ConsentText.getMoreLearnMore(context) + "</a>"));
            txtConsentMoreLearnMore.setTextColor(Color.BLUE);
            txtConsentMoreLearnMore.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnBack = view.findViewById(R.id.btnConsentMoreBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            GridView gridView = view.findViewById(R.id.gridNetworkProviders);

            List<AdProvider> adProviders =
                    ConsentInformation.getInstance(context).getAdProviders();

            AdProviderAdapter adProviderAdapter = new AdProviderAdapter
                    (context,adProviders);
            gridView.setAdapter(adProviderAdapter);

    }

    /**
     * Reports through the listener after an asynchronous status check. When isRequestLocationInEeaOrUnknown() is false,
     * onConsentFinished fires for every status. When isRequestLocationInEeaOrUnknown() is true, UNKNOWN shows the dialog,
     * and a stored choice, NON_PERSONALIZED or PERSONALIZED, finishes.
     */
    public void loadConsentStatus(){
        String publisherId = "pub-XXXXXXXXXXXXXXXX";
        String[] publisherIds = {publisherId};
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The result arrives later through one of the callbacks below; this method returns at
        // once.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(consentInformation.isRequestLocationInEeaOrUnknown()){
                    if(consentStatus == ConsentStatus.UNKNOWN){
                        // false means no close button, so the user must pick yes, no or buy pro;
                        // for yes and no, the buttons send onConsentFinished rather than this
                        // branch.
                        showConsentDialog(false);
                     return;
                    } else if (consentStatus != ConsentStatus.NON_PERSONALIZED
                            && consentStatus != ConsentStatus.PERSONALIZED) {
                        // Any other status returns without calling the listener.
                        return;
                    }


                    // Reached only when isRequestLocationInEeaOrUnknown() is true and a choice is stored.
                    listener.onConsentFinished();
                } else {
                    // When isRequestLocationInEeaOrUnknown() is false, no dialog is shown whatever the status.
                    listener.onConsentFinished();
                }
            }

            // A failed update still reports finished, so the host goes on even when the status
            // could not be fetched.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                listener.onConsentFinished();
            }
        });

    }

    /**
     * Builds and shows the main dialog and overwrites the dialog field, so dismiss() acts on the
     * latest one. showClose true adds a close button that closes the dialog without storing a
     * status or calling the listener.
     */
    public void showConsentDialog(boolean showClose){

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context,R.style.Custom_Dialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.eu_consent,null);
        builder.setView(view);
        builder.setCancelable(false);

        if(showClose) {
            builder.setNegativeButton(context.getResources().getString(R.string.close), null);
        }

        dialog = builder.create();

        dialog.show();

        Button btnConsentYes = view.findViewById(R.id.btnConsentYes);
        Button btnConsentNo = view.findViewById(R.id.btnConsentNo);
        Button btnConsentBuyPro = view.findViewById(R.id.btnConsentBuyPro);

        btnConsentYes.setText(context.getResources().getString(R.string.eu_consent_button_yes));
        btnConsentNo.setText(context.getResources().getString(R.string.eu_consent_button_no));
        btnConsentBuyPro.setText(context.getResources().getString(R.string.eu_consent_button_buy_pro));

        btnConsentYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order: close, notify the host, thank the user, then store PERSONALIZED, so the
                // host's onConsentFinished runs before the new status is saved.
                dialog.cancel();
                listener.onConsentFinished();
                Toast.makeText(context,context.getResources().getString(R.string.thanks),Toast.LENGTH_LONG).show();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            }
        });
        btnConsentNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                listener.onConsentFinished();
                Toast.makeText(context,context.getResources().getString(R.string.thanks),Toast.LENGTH_LONG).show();
                // Same order as the yes button, storing NON_PERSONALIZED.
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
        });

        btnConsentBuyPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No status is stored and onConsentFinished is not called; what follows is left to
                // the host's onBuyProSelected.
                dialog.cancel();
                listener.onBuyProSelected();
            }
        });


        TextView txtConsentDescription1 = view.findViewById(R.id.txtConsentDescription1);
        txtConsentDescription1.setText(ConsentText.getDescription1(context));

        TextView txtConsentDescription2 = view.findViewById(R.id.txtConsentDescription2);
        txtConsentDescription2.setText(ConsentText.getDescription2(context));

        TextView txtConsentDescription3 = view.findViewById(R.id.txtConsentDescription3);
        txtConsentDescription3.setText(ConsentText.getDescription3(context));

        // Same id as the more-info screen's link view, but here it holds plain text with a click
        // listener instead of an HTML anchor.
        TextView txtConsentMoreLearnMore = view.findViewById(R.id.txtConsentMoreLearnMore);
        txtConsentMoreLearnMore.setText(ConsentText.getLearnMore(context));
        txtConsentMoreLearnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreInfo();
            }
        });

    }

    /**
     * Does nothing before showConsentDialog has run, while the field is still null, or once the
     * dialog is closed. Only the main dialog is closed; an open more-info dialog stays.
     */
    public void dismiss(){
        if(dialog != null) {
            if (dialog.isShowing())
                dialog.cancel();
        }

    }

    /**
     * Calls reset() and then repeats the status request, so the listener or the dialog follows exactly
     * as in loadConsentStatus.
     */
    public void resetConsent(){
        ConsentInformation.getInstance(context).reset();
        loadConsentStatus();
    }

    /**
     * Implemented by the constructor's Context. onConsentFinished follows a yes or no choice, a
     * status that needs no dialog, or a failed update; onBuyProSelected comes only from the
     * buy-pro button.
     */
    public interface ConsentListener {
        public void onConsentFinished();
        public void onBuyProSelected();
    }
}
