/*
 * Checks that ReportsUtil.createFile turns a report's Base64 stream into a file inside the reports
 * folder, named from the report id and file name, and returns its content URI under the provider
 * authority's reports path. A name that climbs out of the folder must be refused before anything
 * is written.
 */
package it.welvotor.tss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;


import it.welvotor.tss.rest.api.ReportDetails;
import it.welvotor.tss.util.ReportsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsUtilTest {

    @Test
    public void createFileWritesInsideReportsOnlyAndSharesThroughTheFileProvider() throws Exception {
        ManifestProviders.install();
        Context context = RuntimeEnvironment.getApplication();
        byte[] pdf = "%PDF-1.4 report".getBytes();
        File reports = ReportsUtil.getReportsFolder(context);
        // "7_a" exists, so "7_a/../../escaped.pdf" would land in Documents, beside Reports
        assertTrue(new File(reports, "7_a").mkdirs());
        try {
            ReportsUtil.createFile(context, report("a/../../escaped.pdf", pdf));
            fail("a name leading out of Reports was written");
        } catch (IOException refused) {
            // The message is also the assertion text, so an unrelated IOException shows its own
            // message when the check fails.
            assertTrue(refused.getMessage(), refused.getMessage().contains("invalid file name"));
        }
        // Checking the disk as well proves that the refusal came before the write, not after it.
        assertFalse(new File(reports.getParentFile(), "escaped.pdf").exists());

        Uri uri = ReportsUtil.createFile(context, report("Italy.pdf", pdf));
        // The id 7 and "Italy.pdf" are joined as "7_Italy.pdf", the same name checked on disk
        // below.
        assertEquals("content://it.welvotor.tss.provider/reports/7_Italy.pdf", uri.toString());
        // The bytes on disk equal the bytes that were Base64-encoded, so the stream is decoded and
        // not written as text.
        assertArrayEquals(pdf, Files.readAllBytes(new File(reports, "7_Italy.pdf").toPath()));
    }

    /**
     * FileProvider keeps each authority's roots in a static map, while every test has its own files
     * folder: the roots of an earlier test would refuse this one's files.
     */

    private static ReportDetails report(String fileName, byte[] content) {
        // Every expected name in the test starts with "7_", which comes from this fixed id.
        ReportDetails report = new ReportDetails();
        report.id = 7;
        report.fileName = fileName;
        report.stream = Base64.encodeToString(content, Base64.DEFAULT);
        return report;
    }
}
