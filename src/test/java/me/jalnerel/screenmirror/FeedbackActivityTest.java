/*
 * Runs the feedback screen from start to finish. It starts the splash screen, opens the feedback
 * screen, clicks all six rows and checks the confirmation text. It then reads crash-reports.txt
 * from the app's files directory and splits it with a regex into one entry per report. Each entry
 * is checked for its exception type, its JSON key order, the clicked row's text as "detail", and
 * the screen size. Entries are paired with rows by position, so the reports must appear in the
 * file in click order.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jalnerel.screenmirror.view.activity.FeedbackActivity;
import me.jalnerel.screenmirror.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J18: each of Feedback's six rows reaches the crash-report stand-in with the device-info JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class FeedbackActivityTest {

    @Test
    public void eachRowIsReportedWithDeviceInfo() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create(); // the app's start sets up the crash reporter
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        TvRun.idle(100);
        ViewGroup rows = feedback.findViewById(R.id.settings_feedback_list);
        assertEquals(6, rows.getChildCount());
        // The rows are clicked from first to last, and this order is the one the report loop below
        // relies on.
        for (int i = 0; i < 6; i++) rows.getChildAt(i).performClick();
        // Lets the clicks' work and the toast run before anything is checked.
        TvRun.idle(100);
        assertTrue(TvRun.shownTexts().contains("Report sent. Thank you!"));

        String reports = new String(Files.readAllBytes(new File(feedback.getFilesDir(), "crash-reports.txt").toPath()));
        // (?s) lets the dot cross newlines, so a JSON body can span lines. The lazy .*? stops at
        // the first "\n}" followed by a newline, so each object ends at a closing brace that
        // starts a line. Group 1 is the exception's simple class name and group 2 is the object.
        Matcher report = Pattern.compile("(?s)=== me\\.jalnerel\\.screenmirror\\.exception\\.(\\w+): (\\{.*?\\n\\})\\n").matcher(reports);
        List<String> types = new ArrayList<>();
        DisplayMetrics screen = feedback.getResources().getDisplayMetrics();
        // i pairs the i-th report with the i-th row. If fewer than six reports match, the loop
        // ends early and the type list check after it fails.
        for (int i = 0; report.find(); i++) {
            types.add(report.group(1));
            // Gson parses a raw Map into an insertion-ordered map, so keySet() keeps the order of
            // the file and the exact key order can be compared.
            Map<?, ?> json = new Gson().fromJson(report.group(2), Map.class);
            assertEquals(List.of("detail", "Manufacturer", "Brand", "Product", "Model", "Device", "Size"), new ArrayList<>(json.keySet()));
            assertEquals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.fragment_settings_item)).getText().toString(), json.get("detail"));
            assertEquals(screen.widthPixels + " * " + screen.heightPixels, json.get("Size"));
        }
        assertEquals(List.of("DeviceNotFoundException", "DeviceConnectionException", "AppCanNotRecordScreen",
                "AppCanNotPopUpPermissionException", "AppCrashesNOtherIssuesException",
                "MirrorServiceStoppedAbnormallyException"), types);
    }
}
