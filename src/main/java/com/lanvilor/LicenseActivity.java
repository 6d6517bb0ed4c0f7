/*
 * Shows license text for a LicenseType; LicenseActivity_ reads the type and binds licenseText,
 * then calls showLicenseText for third-party notices.
 */
package com.lanvilor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class LicenseActivity extends Activity {

    public enum LicenseType {
        THIRD_PARTS,
        AGPL
    }

    LicenseType licenseType;
    TextView licenseText;

    public static void showLicenseText(LicenseActivity that) {
        // Fills the apache_lic_2_text and mit_lic_text placeholders with the full license strings
        // before handing the result to LicenseActivityTask on the UI thread.
        final String result = that.getString(R.string.list_3rd_parts)
                .replaceAll("apache_lic_2_text", that.getString(R.string.apache_lic_2))
                .replaceAll("mit_lic_text",
                        that.getString(R.string.mit_lic));

        PackageUtils.runInUIThread(new LicenseActivityTask(that, that, result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
    }

}
