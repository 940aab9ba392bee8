/*
 * Drives ApplicationUpdateTask against StubServer's update repository, using one version file per
 * scenario. Outcomes are observed through Robolectric shadows: the started installer or home
 * intent, the dialogs shown, the APK on external storage, and the status modes recorded by an
 * overriding statusModeChanged. The server's downloads endpoint replies with the last APK request
 * it saw, so a test can tell that a download happened and with which query. setUp starts the
 * server and a fresh activity before check runs, and waitFor polls because the task's results
 * arrive after execute returns.
 */
package com.garmeria.common;

import static com.garmeria.testing.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.garmeria.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUpdateTaskTest {

    private static final String REPOSITORY = "http://updates.example/updates/";

    private Activity activity;
    /**
     * Collects every mode passed to statusModeChanged, in call order. JUnit builds a new test
     * object for each test, so the list starts empty every time.
     */
    private final List<String> statuses = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.setupActivity(Activity.class);
    }

    private void check(String versionFile) {
        // The anonymous subclass records each status mode and returns it unchanged, leaving the
        // task's own handling of the returned value as it was.
        new ApplicationUpdateTask(activity, REPOSITORY, versionFile, "Shahrnama") {
            @Override
            protected String statusModeChanged(String mode) {
                statuses.add(mode);
                return mode;
            }
        }.execute();
    }

    /**
     * Where a successful update is expected to land: a file named from the app name given to check
     * plus version 2.0, in the download folder.
     */
    private static File apk() {
        return new File(Environment.getExternalStorageDirectory(), "download/Shahrnama-2.0.apk");
    }

    private static String downloads() {
        return HttpUtil.requestString(REPOSITORY + "downloads", HttpUtil.HttpMethod.Get);
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        check("version-newer.txt");
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity can still take it.
        waitFor("the installer", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk().getPath(), install.getData().getPath());
        assertTrue(apk().isFile());
        // A newer version reports only the "new" mode, and the download's progress dialog is the
        // latest dialog shown.
        assertEquals("[new]", statuses.toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // getInstallationId must return the same value on repeated calls. That id and a ver
        // parameter are appended to the APK request the server saw.
        String id = AppUtil.getInstallationId(activity);
        assertEquals(id, AppUtil.getInstallationId(activity));
        assertTrue(downloads(), downloads().endsWith("Shahrnama-2.0.apk?id=" + id + "&ver=1"));
    }

    @Test
    public void aWrongOrMissingChecksumDeletesTheDownload() throws Exception {
        for (String versionFile : new String[] { "version-corrupt.txt", "version-short.txt" }) {
            // String.valueOf turns a null reply into "null", so the before-and-after comparison
            // works even when no download has been recorded yet.
            final String before = String.valueOf(downloads());
            check(versionFile);
            // The wait ends only once the server has seen a new download and the progress dialog
            // has closed; only then is the file's absence meaningful.
            waitFor("the download", () -> !String.valueOf(downloads()).equals(before) && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(apk().exists());
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
            // Neither a corrupt nor a short checksum file reports a status or starts the
            // installer.
            assertTrue(statuses.isEmpty());
        }
    }

    @Test
    public void theSameVersionIsReported() throws Exception {
        check("version-same.txt");
        waitFor("the answer", () -> !statuses.isEmpty());
        assertEquals("[sameversion]", statuses.toString());
        // A same-version answer shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anExpiredVersionAsksBeforeLeaving() throws Exception {
        check("version-expired.txt");
        // An expired version shows a question dialog while the download also proceeds. The intent
        // queue is cleared afterwards, so the only intent inspected is the one the button starts.
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("انقضای ورژن", shadowOf(question).getTitle().toString());
        waitFor("the download", () -> statuses.contains("new"));
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        // The negative button sends the user to the home screen; idling the main looper runs
        // whatever the click left pending.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
