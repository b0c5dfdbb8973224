/*
 * A dialog fragment that asks the user to rate the app or send feedback. The Builder puts the
 * package name, app name and email into the arguments bundle. The framework restores that bundle
 * when it recreates the fragment, so onCreateDialog reads everything from there. "Rate" opens the
 * store listing, "Feedback" opens an email composer with the app name as subject, and "Later" only
 * closes the dialog.
 */
package rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FeedbackDialog extends DialogFragment {

    public static class Builder {
        /**
         * Passed through setArguments rather than held in fields, so the values survive fragment
         * recreation.
         */
        private final Bundle args = new Bundle();

        public Builder(String packageName, String appName) {
            args.putString("package", packageName);
            args.putString("app", appName);
        }

        public Builder setEmail(String email) {
            args.putString("email", email);
            return this;
        }

        public FeedbackDialog build() {
            FeedbackDialog dialog = new FeedbackDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("app"))
                .setMessage("Please rate this app, or send us your feedback.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the market: scheme, which a store app handles. With no handler
                        // installed, startActivity throws ActivityNotFoundException.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + args.getString("package"))));
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a mailto: URI offers only email apps, addressed to
                        // the builder's email.
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("email")))
                                .putExtra(Intent.EXTRA_SUBJECT, args.getString("app")));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }
}
