/*
 * Builds the app's About dialog from a layout. The dialog shows version text, a free or paid label
 * and three text views whose links can be clicked, plus an OK button that cancels it. Only when
 * MainActivity.isPro is false does it add a remove-ads button. That button forwards to the
 * listener given to newInstance and then dismisses the dialog. The listener is held in a plain
 * field, not in the fragment's arguments.
 */
package com.gmail.bigmeapps.babywords;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

public class AboutDialog extends AppCompatDialogFragment {
    private RemoveAdsListener removeAdsListener;

    interface RemoveAdsListener {
        void onRemoveAds();
    }

    public static AboutDialog newInstance(RemoveAdsListener removeListener) {
        AboutDialog dialog = new AboutDialog();
        dialog.removeAdsListener = removeListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // isPro is read once here, so the label and whether the remove-ads button exists both
        // reflect its value when the dialog was built; a later change does not update a dialog
        // that is already open.
        final boolean isPaid = MainActivity.isPro;

        View basicInfo = inflater.inflate(R.layout.dialog_app_about, null);
        TextView version = basicInfo.findViewById(R.id.app_version_tv);
        // The result is the label string, a space, the version name and a trailing space.
        String versionStr = getResources().getString(R.string.app_version_str) + " " +
                getResources().getString(R.string.app_version_name) + " ";
        version.setText(versionStr);

        TextView freeOrPaid = basicInfo.findViewById(R.id.free_paid_version_tv);
        int pvRes = isPaid ? R.string.paid_version : R.string.free_version;
        freeOrPaid.setText(pvRes);

        ((TextView) basicInfo.findViewById(R.id.icons_text_1)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) basicInfo.findViewById(R.id.icons_text_2)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) basicInfo.findViewById(R.id.icons_text_3)).setMovementMethod(LinkMovementMethod.getInstance());

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setView(basicInfo);
        builder.setTitle(R.string.app_name);

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling the fragment's dialog, rather than dismissing it, also reports the
                // close as a cancel to the dialog's cancel handling.
                getDialog().cancel();
            }
        });

        if (!isPaid) {
            builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is null if newInstance got null, or if the framework recreated the
                    // fragment with its no-argument constructor, since the field is not restored.
                    if (removeAdsListener != null) {
                        removeAdsListener.onRemoveAds();
                    }

                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }
}
