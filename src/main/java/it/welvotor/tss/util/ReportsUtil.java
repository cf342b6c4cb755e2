/*
 * Writes a Base64 report into a Reports folder under the app's external documents directory and
 * returns a URI that other apps can open. It can also delete a country's saved file.
 */
package it.welvotor.tss.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.rest.api.Country;
import it.welvotor.tss.rest.api.ReportDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ReportsUtil {

    public static File getReportsFolder(Context context) {
        File rootFolder = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return new File(rootFolder.getAbsolutePath() + File.separator + "Reports");
    }

    public static Uri createFile(Context context, ReportDetails report) throws IOException {
        File folder = getReportsFolder(context);
        // True only when the folder is absent and mkdir fails. mkdir creates just this last level.
        boolean isFolderMissing = !folder.exists() ? !folder.mkdir() : false;

        if (isFolderMissing) {
            throw new IOException("Error on save file, " + folder.getAbsolutePath() + " not exist");
        }

        // The id prefix keeps same-named reports apart: id 42 and "a.pdf" give "42_a.pdf".
        String fileName = String.format(Locale.ITALIAN, "%d_%s", report.id, report.fileName);
        File file = new File(folder, fileName);
        String folderPath = folder.getCanonicalPath();
        // Rejects names whose canonical path leaves the folder, such as ones containing "../". The
        // trailing separator stops a sibling folder like ReportsX from matching.
        if (!file.getCanonicalPath().startsWith(folderPath + File.separator)) {
            throw new IOException("Error on save file, invalid file name " + report.fileName);
        }

        // Bad Base64 or a write error is logged to analytics with the report's id and name, then
        // rethrown as an IOException.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(Base64.decode(report.stream, Base64.DEFAULT));
            fos.flush();
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putInt("REPORT_ID", report.id);
            params.putString("REPORT_FILENAME", report.fileName);
            FirebaseAnalytics.getInstance(context).logEvent("fail_to_decode_report", params);
            throw new IOException("Error on decode file stream", e);
        }

        Uri uri = Uri.fromFile(file);
        // From Android N on, this returns a content URI from the FileProvider authority, because
        // file URIs can no longer be passed to other apps there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "it.welvotor.tss.provider", file) : uri;
    }

    /**
     * Does nothing when the country has no local path. The result of delete is ignored.
     */
    public static void deleteFile(Country country) {
        if (country.localFilePath != null) {
            File file = new File(country.localFilePath.getPath());
            if (file.exists()) file.delete();
        }
    }
}
