/*
 * Shows a plain screen with the app name followed by the installed version name, built in code as
 * one padded TextView rather than inflated from a layout.
 */
package de.melmelia.rgbcontroller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_title);

        // Stays empty if the package lookup fails, so the text then ends with the app name and a
        // trailing space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutActivity", "Package not found", e);
        }

        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText(getString(R.string.app_name) + " " + version);
        setContentView(textView);
    }
}
