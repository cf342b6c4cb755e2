/*
 * Tests WelvotorCallback by calling its onResponse(call, response) with a null call and a ready
 * Response, then recording in order which subclass hooks ran and what they saw. Refusals go
 * through onFailure and onComplete, with an extra effect that depends on the status: a LOGOUT
 * event for 401 and a dialog for 403. A successful reply that carries settings must have them
 * stored and announced to LastStateTimer before onResponse runs.
 */
package it.welvotor.tss.rest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import it.welvotor.tss.AppTestCase;
import it.welvotor.tss.EventManager;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.receiver.LastStateTimer;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.store.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

public class WelvotorCallbackTest extends AppTestCase {
    /**
     * Records each hook as it runs, so the expected lists check the whole order.
     */
    private final List<String> got = new ArrayList<>();

    private WelvotorCallback<HomeLists> callback(MainActivity main, AppDatabase db) {
        return new WelvotorCallback<HomeLists>(main, db) {
            @Override
            protected void onResponse(HomeLists response) {
                // Reads the stored configuration at call time, which shows whether the reply's
                // settings were written first.
                got.add("response, stored " + db.configurationDao().get().settings.envDesc);
            }

            @Override
            protected void onFailure(ErrorResponse err) {
                got.add("failure " + err.errorDescription);
            }

            @Override
            protected void onComplete() {
                got.add("complete");
            }
        };
    }

    private static Response<HomeLists> error(int code, String body) {
        // okhttp's create(MediaType, String) builds the error body that the callback parses.
        return Response.error(code, ResponseBody.create(MediaType.get("application/json"), body));
    }

    @Test
    public void refusalsFireLogoutOrShowADialogAndAllReachOnFailure() {
        MainActivity main = startMain(true);
        EventManager.on("LOGOUT", v -> got.add("logout"));
        callback(main, db()).onResponse(null, error(401, "{\"Message\":\"Denied\"}"));
        // "Denied\n" is the message joined to an empty description, as ErrorResponse builds it.
        assertEquals(List.of("logout", "failure Denied\n", "complete"), got);
        assertNull(ShadowDialog.getLatestDialog());

        got.clear();
        callback(main, db()).onResponse(null, error(403, "{\"Message\":\"Forbidden\"}"));
        assertEquals(List.of("failure Forbidden\n", "complete"), got);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        got.clear();
        dialog.dismiss();
        // A body that is not JSON still yields a failure with some description, and the dismissed
        // 403 dialog stays the latest one, so a 500 opens no new dialog.
        callback(main, db()).onResponse(null, error(500, "not json"));
        assertEquals(2, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("failure ") && !got.get(0).equals("failure null"));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsInAReplyAreStoredBeforeOnResponseAndLastStateTimerIsTold() {
        MainActivity main = startMain(true);
        AppDatabase db = db();
        ConfigurationResponse config = new ConfigurationResponse();
        config.settings = new Settings();
        config.settings.envDesc = "old";
        db.configurationDao().insert(config);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        callback(main, db).onResponse(null, Response.success(new HomeLists()));
        // A reply without settings leaves the stored configuration alone and sends no broadcast.
        assertEquals("old", db.configurationDao().get().settings.envDesc);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        HomeLists reply = new HomeLists();
        reply.settings = new Settings();
        reply.settings.envDesc = "new";
        callback(main, db).onResponse(null, Response.success(reply));
        // The second onResponse already sees "new", so storing happens before the hook.
        assertEquals(List.of("response, stored old", "complete", "response, stored new", "complete"), got);
        assertNotNull(db.configurationDao().get().settings.deviceUpdate);
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(LastStateTimer.class.getName(), told.getComponent().getClassName());
        // The broadcast goes to LastStateTimer and carries DEVICE_UPDATE true.
        assertTrue(told.getBooleanExtra("DEVICE_UPDATE", false));
    }
}
