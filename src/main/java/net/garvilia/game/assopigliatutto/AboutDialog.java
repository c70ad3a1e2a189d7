/*
 * Builds its content in onCreate as one padded TextView showing the app label and the version
 * name, joined by a space.
 */
package net.garvilia.game.assopigliatutto;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The about box the settings panel opens: the app's name and version, read from its package.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        // setPadding takes raw pixels, so the margin does not scale with screen density.
        text.setPadding(32, 32, 32, 32);
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            text.setText(info.applicationInfo.loadLabel(manager) + " " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
        // Set even when the lookup fails, in which case the dialog shows an empty text.
        setContentView(text);
    }
}
