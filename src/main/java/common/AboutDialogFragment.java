/*
 * Shows an alert with only an OK button. Its title is the app label and its message is the package
 * versionName, both looked up from the package manager when the dialog is built.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the app's name and version, as the package gives them.
 */
public class AboutDialogFragment extends DialogFragment {
    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        PackageManager pm = context.getPackageManager();
        String version;
        try {
            // Flags 0 are enough because only versionName is read. A null versionName would show
            // as Version null through string concatenation.
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(pm))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
