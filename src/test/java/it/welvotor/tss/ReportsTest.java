/*
 * Drives the reports (docs) screen. The list syncs from the fake server, the search field filters
 * it, and a download saves the PDF in the reports folder and opens it through the FileProvider
 * with a view intent. Other tests delete a report on the server, change the language, change a
 * report after a sync, and inject a failed sync and a missing PDF viewer. openDocs opens the
 * screen and waits until its descriptions equal the expected list; row lays the list out at a
 * fixed size so a view holder exists for a position.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.backend.Data;
import it.welvotor.tss.fragment.DisplayErrorFragment;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.util.ReportsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReportsTest extends AppTestCase {

    @Test
    public void reportsAreSyncedSearchedAndADownloadedPdfOpensThroughTheFileProvider() throws Exception {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        RecyclerView list = openDocs(main, "Italy", "France");
        ((TextInputLayout) top(main).getView().findViewById(R.id.search_field)).getEditText().setText("fra");
        assertEquals(List.of("France"), rows(list));

        // The storage permissions are granted up front so the download goes ahead without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(list, 0).findViewById(R.id.download_button).performClick();
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // asserts below.
        waitFor("pdf viewer", () -> (view[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        Uri uri = view[0].getData();
        assertEquals("it.welvotor.tss.provider", uri.getAuthority());
        assertEquals("application/pdf", view[0].getType());
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The database records the content uri as report 2's local path.
        assertEquals(uri, db().reportsDao().get(2).localFilePath);
        // The FileProvider is created from its manifest entry so the query below can resolve the
        // uri.
        Robolectric.buildContentProvider(FileProvider.class).create(main.getPackageManager()
                .resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA));
        // The file is named by id and name, here 2_France.pdf, and must hold a PDF header.
        File pdf = new File(ReportsUtil.getReportsFolder(main), "2_France.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        try (Cursor file = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The size the provider reports must match the file on disk.
            assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void reportsDeletedOnTheServerGoAndALanguageChangeFetchesAllAgain() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        RecyclerView list = openDocs(main, "Italy", "France");
        synchronized (server.data()) {
            // Marked deleted only after the list loaded, so the download of that row meets the
            // deletion.
            country(1).deleted = true;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(list, 0).findViewById(R.id.download_button).performClick();
        waitFor("deleted report dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the deletion is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db().reportsDao().get(1));
        assertEquals(List.of("France"), rows(list));

        ConfigurationResponse config = db().configurationDao().get();
        // With the language set to "it" in the stored configuration, reopening fetches every
        // report again with Italian names; Italy is gone because the server deleted it.
        config.settings.userInfo.language = "it";
        db().configurationDao().insert(config);
        main.onBackPressed();
        openDocs(main, "Francia");
    }

    /** A sync asks only for what changed since the server's time of the last one. */
    @Test
    public void aSyncFetchesTheReportsChangedSinceTheLastOne() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        openDocs(main, "Italy", "France");
        synchronized (server.data()) {
            // Country 1 changes its name but keeps its update date, so the next sync skips it and
            // the old name stays; country 2's new date gets it fetched again.
            country(1).names.put("en", "Italy (unchanged)");
            country(2).names.put("en", "France (revised)");
            country(2).updateDate = new Date();
        }
        main.onBackPressed();
        openDocs(main, "Italy", "France (revised)");
    }

    /** A failed sync, and a PDF that no app on the phone opens, show the error screen. */
    @Test
    public void aFailedSyncAndAPdfNoAppOpensShowTheError() {
        MainActivity main = login(MARCO, MARCO_PASSWORD);
        // A 500 answer for the countries list makes the sync fail.
        server.faults.put("post /api/reports/countrieslist", 500);
        main.findViewById(R.id.menu_docs).performClick();
        waitFor("error screen", () -> top(main) instanceof DisplayErrorFragment);
        // Cleared so the retries below reach the server normally.
        server.faults.clear();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an activity that no app resolves fails, as no PDF
        // viewer is registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no PDF viewer
        // The first pass downloads the file and the second opens the saved copy; both must end on
        // the error screen.
        for (String report : new String[]{"downloaded", "opened again"}) {
            top(main).getView().findViewById(R.id.retry).performClick();
            RecyclerView list = top(main).getView().findViewById(R.id.list_slider);
            waitFor("reports", () -> rows(list).equals(List.of("Italy", "France")));
            row(list, 1).findViewById(R.id.download_button).performClick();
            waitFor("error screen when " + report, () -> top(main) instanceof DisplayErrorFragment);
            assertEquals(View.GONE, main.findViewById(R.id.main_loader).getVisibility());
        }
        // The download is kept even though no viewer opened it.
        assertTrue(db().reportsDao().get(2).downloaded);
    }

    private RecyclerView openDocs(MainActivity main, String... expected) {
        main.findViewById(R.id.menu_docs).performClick();
        RecyclerView list = top(main).getView().findViewById(R.id.list_slider);
        // Whole lists are compared, so both the order and the count of rows must match.
        waitFor("reports " + List.of(expected), () -> rows(list).equals(List.of(expected)));
        return list;
    }

    private Data.Country country(int id) {
        // get() throws if no country has that id; callers run it under the server's lock.
        return server.data().countries.stream().filter(c -> c.id == id).findFirst().get();
    }

    /** The descriptions the list shows. */
    private static List<String> rows(RecyclerView list) {
        return texts(list, R.id.description);
    }

    /** The text each row of the list shows in the view with that id. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A null adapter yields an empty list instead of throwing, so waits can poll before the
        // list has loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        // Measures and lays the list out at 1080x4000 pixels so its rows get view holders; a
        // position outside that height has none and throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
