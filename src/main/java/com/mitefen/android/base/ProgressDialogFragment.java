/*
 * Dialog fragment that shows a ProgressDialog whose title, message and indeterminate flag are kept
 * in the fragment arguments, so they are still there when the dialog is created again. newInstance
 * writes them, and onCreateDialog reads them back under the same literal keys.
 */
package com.mitefen.android.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

public class ProgressDialogFragment extends AppCompatDialogFragment {

    public static ProgressDialogFragment newInstance(String title, String message,
                                                     boolean indeterminate) {
        final String titleKey = "TitleKey";
        final String messageKey = "MessageKey";
        final String indeterminateKey = "IndeterminateKey";

        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(messageKey, message);
        args.putBoolean(indeterminateKey, indeterminate);

        ProgressDialogFragment pdf = new ProgressDialogFragment();
        pdf.setArguments(args);

        return pdf;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // When the fragment was created without newInstance, the dialog has no title or message.
        if (args == null) {
            return ProgressDialog.show(getActivity(), null, null);
        } else {
            // These keys must match those in newInstance; a missing key yields a null string or
            // false.
            String title = args.getString("TitleKey");
            String message = args.getString("MessageKey");
            boolean indeterminate = args.getBoolean("IndeterminateKey");
            return ProgressDialog.show(getActivity(), title, message, indeterminate);
        }
    }
}
