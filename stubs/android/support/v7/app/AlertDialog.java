// Replacement for the support library's AlertDialog (not on Maven Central): its builder, over the framework's.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Lets Back cancel the dialog. */
        public Builder a() {
            builder.setCancelable(true);
            return this;
        }

        public Builder a(View view) {
            builder.setView(view);
            return this;
        }

        /** The OK button. */
        public Builder a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** The Cancel button. */
        public Builder b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public Builder a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public Builder b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog b() {
            return builder.create();
        }
    }
}
