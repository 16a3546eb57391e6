/*
 * Runs the app's update check against a local HTTP server that is started for each test and serves
 * a version.json and an update.apk from a temporary directory. Each test points the app at that
 * server through the update.host system property and writes the offer with offer. It then waits
 * for dialogs, shown texts or started activities, because the check and the download finish on
 * other threads. The tests cover the main screen's check with its download and install intent, the
 * three outcomes of the Settings button, a download that outlives its Settings screen, and version
 * comparison.
 */
package me.jalnerel.screenmirror;

import static java.nio.charset.StandardCharsets.UTF_8;
import static me.jalnerel.screenmirror.TvRun.shownTexts;
import static me.jalnerel.screenmirror.TvRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import me.jalnerel.screenmirror.util.CheckUpdate;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.SettingsActivity;
import me.jalnerel.screenmirror.view.widget.TVDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.UpdateServerStandIn;

/** J19: the update check against the update-server stand-in, from the main screen and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    private static final Path APK = Paths.get("../stubs/data/update.apk");
    private UpdateServerStandIn server;
    private Path versionFile;
    private String host;

    @Before
    public void startStandIn() throws Exception {
        // A fresh directory per test keeps one test's version.json and downloaded file apart from
        // the next test's.
        Path dir = Files.createTempDirectory("update-server");
        Files.copy(APK, dir.resolve("update.apk"));
        versionFile = Files.writeString(dir.resolve("version.json"), "{}");
        // Port 0 lets the server choose a free port, which getPort then supplies for the host URL
        // and for the offered url.
        server = UpdateServerStandIn.start("127.0.0.1", 0, versionFile.toString());
        // The previous update.host value is saved so that stopStandIn can restore it, or clear it
        // if there was none.
        host = System.getProperty("update.host");
        System.setProperty("update.host", "http://127.0.0.1:" + server.getPort() + "/");
        // FileProvider keeps the folders of the first test that installs; each test's app starts afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopStandIn() {
        server.stop();
        if (host == null) System.clearProperty("update.host");
        else System.setProperty("update.host", host);
    }

    /**
     * Rewrites the JSON the server returns for the version request. required is always true, and
     * url points at this same server's update.apk.
     */
    private void offer(String version, String description) throws Exception {
        Files.writeString(versionFile, new Gson().toJson(Map.of("required", true, "version", version,
                "description", description, "url", "http://127.0.0.1:" + server.getPort() + "/update.apk")));
    }

    private static TVDialog waitForDialog() {
        // Polls for up to 10 seconds until the latest dialog is a TVDialog that is showing, since
        // the check answers asynchronously.
        waitFor("the new-version dialog", () -> ShadowDialog.getLatestDialog() instanceof TVDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return (TVDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenOffersNewerVersionThenDownloadsAndInstallsIt() throws Exception {
        // Here the description is sent Base64-encoded, and the assertion below expects the dialog
        // to show it decoded.
        offer("9.9.9", Base64.encodeToString("Smoother fades.".getBytes(UTF_8), Base64.NO_WRAP));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TVDialog dialog = waitForDialog();
        assertTrue(shownTexts(), shownTexts().contains("New version: 9.9.9\nSmoother fades.\n"));
        // Exactly one version request reached the server, recorded with exactly these three
        // key/value pairs.
        assertEquals(List.of(Map.of("nano-language", "en", "nano-version", "0.1.1(1)", "nano-version-code", "2")),
                server.getVersionRequests());

        // Clicking getCancel starts the download, as the install request below shows. The loop
        // then idles 50 ms per turn for up to 10 seconds until an ACTION_VIEW intent is started.
        dialog.getCancel().performClick();
        Intent install = null;
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            TvRun.idle(50);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install = next;
        }
        assertNotNull("no install request", install);
        assertTrue(shownTexts(), shownTexts().contains("Download complete"));
        // The APK is handed over as a FileProvider content URI, typed as an Android package and
        // with read permission granted. The next assertion requires its bytes to equal the served
        // file.
        assertEquals("content://me.jalnerel.screenmirror.provider/update/me.jalnerel.screenmirror.apk",
                String.valueOf(install.getData()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(APK), Files.readAllBytes(
                new File(main.getExternalFilesDir(null), "update/me.jalnerel.screenmirror.apk").toPath()));
        // Exactly one download request was made, for the APK's path.
        assertEquals(List.of("/update.apk"), server.getDownloads());
    }

    @Test
    public void settingsCheckButtonShowsPlainDescriptionLatestVersionAndFailure() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Button check = settings.findViewById(R.id.fragment_update_check_btn);

        // This time the description is plain text, not Base64, and it is still shown unchanged.
        offer("9.9.9", "Smoother fades, second controller.");
        check.performClick();
        TVDialog dialog = waitForDialog();
        assertTrue(shownTexts(), shownTexts().contains("New version: 9.9.9\nSmoother fades, second controller.\n"));
        dialog.dismiss();

        // Offering the installed version name makes the check report that the app is current, and
        // no dialog may be left showing.
        offer(CheckUpdate.Companion.getVersionName(settings), "The same.");
        check.performClick();
        waitFor("the latest-version toast", () -> shownTexts().contains("Already the latest version."), 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The port is kept before stopping so the failure text can be matched. With the server
        // stopped, the third click cannot connect.
        int port = server.getPort();
        server.stop();
        check.performClick();
        waitFor("the failure toast", () -> shownTexts().contains("Failed to connect to /127.0.0.1:" + port), 10000);
        // Only the first two clicks reached the server.
        assertEquals(2, server.getVersionRequests().size());
    }

    @Test
    public void aDownloadThatEndsAfterSettingsIsLeftStillAsksToInstall() throws Exception {
        ActivityController<SettingsActivity> run = Robolectric.buildActivity(SettingsActivity.class).setup();
        offer("9.9.9", "Smoother fades.");
        run.get().findViewById(R.id.fragment_update_check_btn).performClick();
        waitForDialog().getCancel().performClick();
        // The activity is destroyed before the download ends, and the install intent must still be
        // recorded on it.
        run.pause().stop().destroy();
        waitFor("the install request", () -> {
            Intent next = shadowOf(run.get()).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }, 10000);
    }

    @Test
    public void aServerVersionWithMorePartsThanTheInstalledOneIsNewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String installed = CheckUpdate.Companion.getVersionName(activity);
        // An extra ".1" part makes the version newer, while an extra ".0" does not. For an
        // installed x.y, x.y.1 is newer and x.y.0 is not.
        assertTrue(new CheckUpdate(activity).isNewVersion(installed + ".1"));
        assertFalse(new CheckUpdate(activity).isNewVersion(installed + ".0"));
    }
}
