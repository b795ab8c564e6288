/*
 * Shows a dialog with one text field filled with a given name, plus Save and Cancel buttons. Save
 * hands the typed text to an OnNameSavedListener and closes only when the text is non-empty. Empty
 * text sets a required-field error and keeps the dialog open. newInstance stores the listener and
 * starting name on the fragment, and onCreateDialog builds the AlertDialog from them.
 */
package com.gmail.bigmeapps.babywords.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.babywords.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditNameDialog extends AppCompatDialogFragment {

    /**
     * Set only by newInstance; on a recreated dialog it stays null until onCreateDialog takes the
     * target fragment.
     */
    private OnNameSavedListener listener;
    /**
     * Starting text for the field; only newInstance sets it.
     */
    private String name;

    public static EditNameDialog newInstance(OnNameSavedListener listener,
                                                   String name) {
        EditNameDialog dialog = new EditNameDialog();
        dialog.listener = listener;
        dialog.name = name;
        return dialog;
    }

    /**
     * Implemented by whoever receives the saved name; it is called only with non-empty text.
     */
    interface OnNameSavedListener {
        void onNameSaved(String newName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system recreates has lost what newInstance set: the listener is then its
        // target fragment, and the typed name comes back with the dialog's saved state.
        if (listener == null) {
            // If the target fragment doesn't implement the interface, this cast throws
            // ClassCastException.
            listener = (OnNameSavedListener) getTargetFragment();
        }
        View dialogView =
                getActivity().getLayoutInflater().inflate(R.layout.edit_name_dialog, null);
        final TextInputLayout textInputLayout =
                dialogView.findViewById(R.id.edit_name_text_input);
        final TextInputEditText nameEditText =
                dialogView.findViewById(R.id.edit_name_et);
        nameEditText.setText(name);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final DialogInterface.OnClickListener save = new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                String text = nameEditText.getText().toString();
                if (!isNameValid(text)) {
                    // The error shows under the field and the dialog stays open for another try.
                    textInputLayout.setError(getResources().getString(R.string.required_field));
                }
                else {
                    // The text is passed as typed, untrimmed, before the dialog closes.
                    listener.onNameSaved(text);
                    dialogInterface.dismiss();
                }
            }
        };
        // No handler here: once shown, the button's click is replaced by the save listener.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                // cancel rather than dismiss, so cancel listeners run and the listener gets
                // nothing.
                getDialog().cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        // The save button is wired on show, so that an empty name keeps the dialog open
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(button -> save.onClick(dialog, AlertDialog.BUTTON_POSITIVE)));
        return dialog;
    }

    private boolean isNameValid(String name) {
        // Only length counts: "  " passes, "" fails.
        return name.length() > 0;
    }
}
