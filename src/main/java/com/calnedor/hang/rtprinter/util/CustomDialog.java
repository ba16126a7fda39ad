/*
 * Builds a themed confirmation dialog from dialog_normal_layout. The Builder collects string
 * resource ids and listeners; create then inflates the layout, fills the title, the message and
 * both buttons, and returns the dialog without showing it. Any part whose id was never set stays 0
 * and is hidden.
 */
package com.calnedor.hang.rtprinter.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.R;

/**
 * The app's confirm dialog: a title, a message and two buttons over dialog_normal_layout.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * String resource ids; 0, the default, means create hides that view.
         */
        private int title;
        private int message;
        private int positiveButtonText;
        private int negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog, so one Builder can produce several with the same content;
         * the caller must call show.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            dialog.setContentView(layout);
            bindText(layout, R.id.title, title);
            bindText(layout, R.id.message, message);
            bindButton(dialog, layout, R.id.positiveButton, positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, layout, R.id.negativeButton, negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindText(View layout, int id, int text) {
            TextView view = (TextView) layout.findViewById(id);
            // Resource id 0 is never a valid string, so it marks "not set", and GONE removes the
            // view from the layout.
            if (text != 0) {
                view.setText(text);
            } else {
                view.setVisibility(View.GONE);
            }
        }

        private void bindButton(final CustomDialog dialog, View layout, int id, int text,
                                final DialogInterface.OnClickListener listener, final int which) {
            bindText(layout, id, text);
            // The click handler is attached even to a hidden button, though a GONE view receives
            // no clicks.
            layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener receives BUTTON_POSITIVE or BUTTON_NEGATIVE and must
                    // dismiss the dialog itself; without a listener, the click just dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
