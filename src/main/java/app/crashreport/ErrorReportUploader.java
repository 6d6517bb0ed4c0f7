/*
 * When the callback reports enabled, SdkConfig is enabled and SdkUtils reports no restriction,
 * gathers report files from the report directory and keeps those whose ErrorReportData is valid.
 * It sorts them with ErrorReportComparator and sends at most 1000 under "error_reports", with an
 * SdkCallback built from the full list.
 */
package app.crashreport;

import com.facebook.internal.FeatureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.SdkCallback;
import sdk.SdkConfig;

import org.json.JSONArray;

import reports.ReportFiles;

import preconditions.Checks;

import sdkutils.SdkUtils;

import errorreports.ErrorReportComparator;
import errorreports.ErrorReportData;
import errorreports.ErrorReportFileFilter;

public final class ErrorReportUploader implements FeatureManager.Callback {
    public static final ErrorReportUploader INSTANCE = new ErrorReportUploader();

    private ErrorReportUploader() {
    }

    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            SdkConfig sdkConfig = SdkConfig.INSTANCE;
            if (!SdkConfig.isEnabled()) {
                return;
            }
            if (SdkUtils.isRestricted()) {
                return;
            }

            // A null report directory yields an empty file array, so sendReports is still called,
            // with an empty batch.
            File reportDir = ReportFiles.getReportDir();
            File[] files;
            if (reportDir == null) {
                files = new File[0];
            } else {
                files = reportDir.listFiles(ErrorReportFileFilter.INSTANCE);
                Checks.checkNotNullExpression(files,
                        "reportDir.listFiles { dir, name ->\n      name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
            }

            List<ErrorReportData> att = new ArrayList<>();
            for (File file : files) {
                ErrorReportData ESD = new ErrorReportData(file);
                if (ESD.isValid()) {
                    att.add(ESD);
                }
            }
            ErrorReportComparator comparer = ErrorReportComparator.INSTANCE;
            if (att.size() > 1) {
                Collections.sort(att, comparer);
            }
            JSONArray errorsToSend = new JSONArray();
            // Only indices 0 to 999 are copied, so with 1200 valid reports the first 1000 in
            // sorted order are sent, while SdkCallback still receives all 1200.
            for (int i = 0; i < att.size(); i++) {
                if (i < 1000) {
                    errorsToSend.put(att.get(i));
                }
            }
            ReportFiles.sendReports("error_reports", errorsToSend, new SdkCallback(att, 1));
        }
    }
}
