/*
 * Exercises the app's TV widgets on a bare Activity: the dialog with its number keypad, the
 * progress bar, snack bars, toasts, the top popup, the alert dialog and the app-list adapter. Each
 * test builds a widget as a caller would, shows it, and lets the main looper run through
 * TvRun.idle or TvRun.waitFor. It then reads the screen back through TvRun.shownTexts, which joins
 * every shown TextView's text one per line. Assertions on several consecutive lines therefore also
 * check their order. Launches are checked through the activity shadow's next started intent,
 * against apps added by TvRun.installApp.
 */
package me.jalnerel.screenmirror;

import static me.jalnerel.screenmirror.TvRun.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.jalnerel.screenmirror.adapter.DialogRecyclerViewAdapter;
import me.jalnerel.screenmirror.model.StreamingMedia;
import me.jalnerel.screenmirror.view.widget.TVAlertDialog;
import me.jalnerel.screenmirror.view.widget.TVDialog;
import me.jalnerel.screenmirror.view.widget.TVNumberKeyPad;
import me.jalnerel.screenmirror.view.widget.TVProgressBar;
import me.jalnerel.screenmirror.view.widget.TVSnackBar;
import me.jalnerel.screenmirror.view.widget.TVToast;
import me.jalnerel.screenmirror.view.widget.TVTopPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J23: each TV widget shows what its caller gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvWidgetsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own resumed activity. That
     * activity has a content view that snack bars and popups can attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void dialogWithNumberKeyPadAndButtons() {
        // As the main screen's "new device" builds it.
        TVDialog dialog = new TVDialog(activity, 900, 1000);
        dialog.setTitle("Controller address");
        TVNumberKeyPad keyPad = new TVNumberKeyPad(activity);
        dialog.addChildView(keyPad);
        StringBuilder pressed = new StringBuilder();
        dialog.setOkOnclickListener(R.string.ok, v -> pressed.append("ok "));
        dialog.setCancelOnclickListener(R.string.cancel, v -> pressed.append("cancel"));
        dialog.show();
        TvRun.idle(10);
        assertTrue(shownTexts(), shownTexts().contains("Controller address\n"));
        // The 900 and 1000 given to the constructor must end up as the dialog window's width and
        // height.
        assertEquals(900, dialog.getWindow().getAttributes().width);
        assertEquals(1000, dialog.getWindow().getAttributes().height);

        // Traced: 1, 2, 7, dot, 0, dot, 9 types "127.0.9", and back then removes the last
        // character, leaving "127.0.".
        for (int key : new int[]{R.id.keyboard_num_1, R.id.keyboard_num_2, R.id.keyboard_num_7, R.id.keyboard_num_dot,
                R.id.keyboard_num_0, R.id.keyboard_num_dot, R.id.keyboard_num_9, R.id.keyboard_num_back}) {
            keyPad.findViewById(key).performClick();
        }
        assertEquals("127.0.", ((EditText) keyPad.findViewById(R.id.keyboard_edit)).getText().toString());
        assertEquals("OK", dialog.getOk().getText().toString());
        // Each listener appends when its button is clicked, so the order of these two clicks gives
        // "ok cancel".
        dialog.getOk().performClick();
        dialog.getCancel().performClick();
        assertEquals("ok cancel", pressed.toString());
    }

    @Test
    public void dialogShowsItsMessageOnceOnEachShow() {
        TVDialog dialog = new TVDialog(activity);
        dialog.setMessage("No update found");
        dialog.show();
        TvRun.idle(10);
        assertTrue(shownTexts(), shownTexts().contains("No update found\n"));
        dialog.dismiss();
        // Showing the same dialog a second time must not add its message view again, so the
        // message container still has exactly one child.
        dialog.show();
        TvRun.idle(10);
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.widget_dialog_view)).getChildCount());
    }

    @Test
    public void progressBarTakesItsStyleableAttributes() {
        // The attributes are built by hand. "#FF00FF00" is opaque green, equal to Color.GREEN, and
        // the font is a resource reference the widget must resolve to the same Typeface
        // ResourcesCompat gives.
        TVProgressBar bar = new TVProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ProgressText, "Connecting")
                .addAttribute(R.attr.ProgressColour, "#FF00FF00")
                .addAttribute(R.attr.ProgressFontFamily, "@font/jalnerel_medium").build());
        TextView text = bar.findViewById(R.id.widget_progress_bar_text);
        assertEquals("Connecting", text.getText().toString());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        assertEquals(ResourcesCompat.getFont(activity, R.font.jalnerel_medium), text.getTypeface());
        assertNotNull(((ImageView) bar.findViewById(R.id.widget_progress_bar_image)).getDrawable());
        assertNotNull(((ImageView) bar.findViewById(R.id.widget_progress_bar_image2)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressBarWithoutItsAttributesShowsWhiteImagesAndNoLabel() {
        // With no attributes, the widget falls back to an empty label, white text and white
        // images.
        TVProgressBar bar = new TVProgressBar(activity, Robolectric.buildAttributeSet().build());
        TextView text = bar.findViewById(R.id.widget_progress_bar_text);
        assertEquals("", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        for (int id : new int[]{R.id.widget_progress_bar_image, R.id.widget_progress_bar_image2}) {
            // Each image is drawn into a 48 by 48 bitmap, and one pixel inside it, at x 24 and y
            // 30, must be white.
            Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            Drawable image = ((ImageView) bar.findViewById(id)).getDrawable();
            image.setBounds(0, 0, 48, 48);
            image.draw(new Canvas(drawn));
            assertEquals(Color.WHITE, drawn.getPixel(24, 30));
        }
    }

    @Test
    public void snackBarToastAndTopPopupShowTheirTextThenGo() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // make shows the snack bar without a show call, since its text is found after idling. The
        // toast and the popup, given dismissDelay(5000), likewise appear without one.
        TVSnackBar.make("Layout saved", content, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS);
        TVToast.showTVToast(activity, "Checking...", TVToast.SHORT_DURATION_MS, TVToast.SUCCESS);
        TVTopPopup popup = new TVTopPopup(R.string.long_press_to_connect, R.drawable.hexagon_remote_button_press, content);
        popup.dismissDelay(5000);
        // 700 ms of looper time lets the three widgets appear before the texts are read.
        TvRun.idle(700);
        assertTrue(shownTexts(), shownTexts().contains("Layout saved\n"));
        assertTrue(shownTexts(), shownTexts().contains("Checking...\n"));
        assertTrue(shownTexts(), shownTexts().contains("Press and hold the power button on the controller to connect\n"));
        assertNotNull(((ImageView) activity.findViewById(R.id.widget_popups_tips_icon)).getDrawable());
        // The ERROR snack bar, whose layout uses the tv_toast ids inside the content view, must
        // have 0xFFD32F2F as its background colour.
        assertEquals(0xFFD32F2F, ((ColorDrawable) content.findViewById(R.id.tv_toast_item).getBackground()).getColor());
        View snackBar = content.findViewById(R.id.tv_toast);
        // waitFor both runs the looper and sleeps in real time, so work the widgets do off the
        // main thread can finish too. The snack bar has slid out once its translationX is minus
        // its width, that is, fully off to the left.
        TvRun.waitFor("the toast and popup to go and the snack bar to slide out", () -> !shownTexts().contains("Checking...")
                && !shownTexts().contains("Press and hold") && snackBar.getTranslationX() == -snackBar.getWidth(), 10000);
    }

    /** The apps' list, as a DialogRecyclerViewAdapter shows it, put on the activity. */
    private RecyclerView showList(List<StreamingMedia> apps) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new DialogRecyclerViewAdapter(activity, apps));
        // The fixed 800 by 600 size gives the RecyclerView room to lay out rows. The idle then
        // runs that layout pass, so getChildAt(0) has a row to return.
        activity.setContentView(list, new FrameLayout.LayoutParams(800, 600));
        TvRun.idle(10);
        return list;
    }

    @Test
    public void snackBarsAndPopupKeepTheirOwnTextAndLeaveTheParent() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The child count before anything is added is the target the parent must return to once
        // every snack bar and the popup has left.
        int children = content.getChildCount();
        TVSnackBar.make("Layout saved", content, TVSnackBar.SUCCESS, 300);
        TVSnackBar.make("Add failed", content, TVSnackBar.ERROR, 300);
        TVSnackBar bar = new TVSnackBar(content, TVSnackBar.SUCCESS);
        bar.setText("Downloading");
        bar.show();
        TVTopPopup popup = new TVTopPopup("Hold the button", null, content);
        popup.show();
        TvRun.idle(700);
        // The expected text is one run of lines, so the two made bars, the built bar and the popup
        // must appear in the order they were added.
        assertTrue(shownTexts(), shownTexts().contains("Layout saved\nAdd failed\nDownloading\nHold the button\n"));
        bar.dismiss();
        popup.dismiss();
        // isShowing is false straight after dismiss, but the view may leave the parent only later,
        // hence the wait on the child count.
        assertFalse(bar.isShowing());
        TvRun.waitFor("the snack bars and popup to leave", () -> content.getChildCount() == children, 5000);
    }

    @Test
    public void toastShowsAgainAfterItsDismiss() {
        TVToast toast = new TVToast(activity, TVToast.SUCCESS);
        toast.setText("Checking...");
        toast.show();
        TvRun.idle(300);
        // The same instance is shown, dismissed and shown again. Its text must be gone after the
        // dismiss and back after the second show.
        toast.dismiss();
        TvRun.idle(300);
        assertFalse(shownTexts(), shownTexts().contains("Checking..."));
        toast.show();
        TvRun.idle(300);
        assertTrue(shownTexts(), shownTexts().contains("Checking...\n"));
    }

    @Test
    public void originSnackBarOfShortDurationStaysAMoment() {
        TVSnackBar.makeOriginSnackBar("Layout saved", activity.findViewById(android.R.id.content), TVSnackBar.SUCCESS,
                TVSnackBar.SHORT_DURATION_MS).show();
        // The test requires the text to be still shown 1000 ms after show with SHORT_DURATION_MS.
        TvRun.idle(1000);
        assertTrue(shownTexts(), shownTexts().contains("Layout saved\n"));
    }

    @Test
    public void alertDialogAndListShowStreamingAppCardsThatLaunchTheirApp() throws Exception {
        // Only Player is installed. News has no drawable and no launch activity, and the later
        // test relies on that case.
        TvRun.installApp("org.example.player", "Player");
        List<StreamingMedia> apps = List.of(new StreamingMedia("Player", activity.getDrawable(R.mipmap.ic_banner), "org.example.player"),
                new StreamingMedia("News", null, "org.example.news"));
        TVAlertDialog.make(activity, "Watch something", "Pick an app", null, apps);
        TvRun.idle(100);
        // The line order here is title, message, one card per app in list order, then the Close
        // button.
        assertTrue(shownTexts(), shownTexts().contains("Watch something\nPick an app\nPlayer\nNews\nClose\n"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup cards = dialog.findViewById(R.id.tv_dialog_card_list);
        cards.getChildAt(0).performClick();
        assertEquals("org.example.player/.Main", shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());
        // tv_dialog_btn is the Close button, and clicking it must dismiss the dialog.
        dialog.findViewById(R.id.tv_dialog_btn).performClick();
        assertFalse(dialog.isShowing());

        // The same list is shown through the adapter, and its first row must launch the same
        // component as the first card.
        RecyclerView list = showList(apps);
        assertTrue(shownTexts(), shownTexts().contains("Player\nNews\n"));
        list.getChildAt(0).performClick();
        assertEquals("org.example.player/.Main", shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void aCardOrRowOfAnAppWithNoLaunchActivitySaysSoAndStartsNothing() {
        List<StreamingMedia> apps = List.of(new StreamingMedia("News", null, "org.example.news"));
        TVAlertDialog.make(activity, "Watch something", "Pick an app", null, apps);
        TvRun.idle(100);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_card_list)).getChildAt(0).performClick();
        assertEquals("This app cannot be opened", ShadowToast.getTextOfLatestToast());
        // The toast record is cleared, so the next assertion sees the toast from the row click and
        // not the one left by the card.
        ShadowToast.reset();

        showList(apps).getChildAt(0).performClick();
        assertEquals("This app cannot be opened", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next start from the shadow's queue, so null means
        // neither the card nor the row started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alertDialogMadeInAParentShows() {
        // Given null as its third argument and the content view as parent, the dialog shows only
        // the title and the Close button, with no message and no cards.
        TVAlertDialog.make(activity, "Watch something", null, activity.findViewById(android.R.id.content));
        TvRun.idle(100);
        assertTrue(shownTexts(), shownTexts().contains("Watch something\nClose\n"));
    }
}
