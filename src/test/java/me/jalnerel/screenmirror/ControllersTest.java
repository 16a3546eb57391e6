/*
 * Drives the main screen and the onboarding screens against local controller servers built from
 * stubs/data layout files. The tests check discovery over mDNS, pairing by token, and adding a
 * controller by a typed address. Every started controller and activity is kept in a list so that
 * stop can tear them all down after each test. tokens reads the preferences file in which the app
 * stores pairing tokens. Helpers find views by their text in the shown tree, wait in real time
 * with TvRun.waitFor because discovery and polling run on the app's own threads, and press keys as
 * a remote would.
 */
package me.jalnerel.screenmirror;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.github.druk.rxdnssd.RxDnssdBindable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import com.sun.net.httpserver.HttpServer;

import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.OnboardingActivity;
import me.jalnerel.screenmirror.view.fragment.ControllersFragment;
import me.jalnerel.screenmirror.view.viewModel.OnboardingViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ControllerStandIn;

/** J3 discovery, J4 pairing, J5 adding by IP: the main screen and the onboarding list against stand-in controllers. */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    private final List<ControllerStandIn> controllers = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The app stores each token under the controller's id, or under its serial number when no id
     * was advertised, so tests check pairing by reading this file.
     */
    private final SharedPreferences tokens = RuntimeEnvironment.getApplication()
            .getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE);

    @After
    public void stop() {
        // Screens are torn down first, while their controllers are still running.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        for (ControllerStandIn c : controllers) c.stop();
    }

    private ControllerStandIn controller(String address, String layout, String model, boolean pairingOpen,
                                         boolean advertise) throws IOException {
        ControllerStandIn c = standIn(address, layout, model, pairingOpen, advertise);
        controllers.add(c);
        return c;
    }

    /**
     * A controller of a stubs/data layout under an id and name of its own (earlier tests of this run,
     * whose names the app's mDNS instance may still hold, and other runs on this machine may advertise
     * the same file; a name of digits comes first in the list), with another model if one is given.
     * One that is not advertised takes the HTTP port that the app fixes for an address typed in.
     */
    static ControllerStandIn standIn(String address, String layout, String model, boolean pairingOpen,
                                     boolean advertise) throws IOException {
        // The nanosecond clock gives a tag of digits that prefixes both fields, so id "abc"
        // becomes tag+"abc" and name "X" becomes tag+" X".
        String tag = String.valueOf(System.nanoTime());
        String json = Files.readString(Paths.get("../stubs/data/" + layout))
                .replaceFirst("\"id\": \"", "\"id\": \"" + tag).replaceFirst("\"name\": \"", "\"name\": \"" + tag + " ");
        // Only the first "model" entry whose value is made of word characters is replaced.
        if (model != null) json = json.replaceFirst("\"model\": \"\\w+\"", "\"model\": \"" + model + "\"");
        Path file = Files.createTempFile("layout", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, json);
        return ControllerStandIn.start(address, file.toString(), pairingOpen,
                advertise ? freePort() : ControllerStandIn.HTTP_PORT, freePort(), advertise);
    }

    private static int freePort() throws IOException {
        // Binding port 0 on loopback and closing at once yields a port that was free a moment ago.
        // Another process could still take it before the server binds.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private <T extends Activity> T show(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    private static ControllersFragment fragment(MainActivity main) {
        return (ControllersFragment) main.getSupportFragmentManager().findFragmentById(R.id.controller_list_fragment);
    }

    /** The shown view of the text under root, or null. */
    private static View find(View root, CharSequence text) {
        // Hidden subtrees are skipped, so a view only counts if it and all of its ancestors are
        // shown.
        if (!root.isShown()) return null;
        // Compares the texts as strings, because getText may return a styled CharSequence that
        // does not equal a plain String.
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) return root;
        // Searches depth-first, so the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row of the controller once it is listed. */
    static View row(Activity screen, ControllerStandIn c) {
        TvRun.waitFor(c.getName() + " listed", () -> find(screen.getWindow().getDecorView(), c.getName()) != null, 60000);
        // The row is taken to be the direct parent of the name label.
        return (View) find(screen.getWindow().getDecorView(), c.getName()).getParent();
    }

    private static int thumbnail(View row) {
        // Reads, through Robolectric's shadow, the resource id from which the thumbnail drawable
        // was created.
        return shadowOf(((ImageView) row.findViewById(R.id.controller_thumbnail)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the app to hold a token that the controller handed out. */
    private void waitForToken(ControllerStandIn c) {
        TvRun.waitFor("a token from " + c.getName(), () -> {
            // Other apps on this machine may poll the controller too and take the one token of an opening.
            if (!c.isPairingOpen() && !tokens.contains(c.getId())) c.openPairing();
            return tokens.contains(c.getId());
        }, 20000);
        // The stored token must be one that this controller actually issued, not just any value.
        assertTrue(c.getTokens().contains(tokens.getString(c.getId(), null)));
    }

    /** Lets the app run for a while, its threads in real time. */
    private static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout is a second longer than the wait, so the condition ends the wait rather than
        // the timeout.
        TvRun.waitFor("time to pass", () -> System.currentTimeMillis() > end, millis + 1000);
    }

    private static void press(Dialog dialog, String label) {
        // Focuses the labelled view, then sends DPAD_CENTER to the dialog's window, as a remote
        // press.
        find(dialog.getWindow().getDecorView(), label).requestFocusFromTouch();
        TvRun.press(dialog.getWindow(), KEYCODE_DPAD_CENTER);
    }

    /** Types the address on the new-device dialog's key pad with the remote, then OK. */
    private static void type(Dialog dialog, String address) {
        for (char key : address.toCharArray()) press(dialog, String.valueOf(key));
        press(dialog, "OK");
    }

    private static void waitForText(Dialog dialog, int text) {
        TvRun.waitFor(dialog.getContext().getString(text), () -> find(dialog.getWindow().getDecorView(),
                dialog.getContext().getString(text)) != null, 10000);
    }

    private static Dialog newDeviceDialog(MainActivity main) {
        main.findViewById(R.id.new_device).requestFocusFromTouch();
        TvRun.press(main, KEYCODE_DPAD_CENTER);
        // The dialog just opened by the key press is taken as the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void advertisedControllersOfSupportedModelsAreListedWithTheirThumbnail() throws Exception {
        ControllerStandIn squares = controller("127.0.0.1", "nl29-squares.json", null, false, true);
        ControllerStandIn unsupported = controller("127.0.0.1", "nl22-triangles.json", "NL11", false, true);
        MainActivity main = show(MainActivity.class);
        // The supported layout is listed with the plain canvas thumbnail while it is unpaired.
        assertEquals(R.drawable.jalnerel_canvas, thumbnail(row(main, squares)));
        pass(2000);
        // After 2 seconds, the controller with the replaced model must be neither shown nor kept
        // among the mDNS devices.
        assertNull(find(main.getWindow().getDecorView(), unsupported.getName()));
        assertFalse(fragment(main).getmDNSDevices().containsKey(unsupported.getId()));
    }

    @Test
    public void aControllerAdvertisedWithoutAnIdIsListedThenPairedUnderItsSerialNumber() throws Exception {
        ControllerStandIn c = controller("127.0.0.1", "nl29-squares.json", null, false, false);
        String serialNo = c.getControllerInfo().get("serialNo").getAsString();
        // The app can only find this unadvertised controller through this separate JmDNS
        // registration, whose text record carries the model but no id.
        JmDNS advertisement = JmDNS.create(InetAddress.getByName("127.0.0.1"));
        try {
            advertisement.registerService(ServiceInfo.create(ControllerStandIn.SERVICE_TYPE, c.getName(),
                    c.getHttpPort(), 0, 0, Map.of("md", c.getModel())));
            MainActivity main = show(MainActivity.class);
            row(main, c).performClick();
            TvRun.idle(10);
            // isConnecting is already true right after the click, before pairing opens.
            assertEquals(true, main.isConnecting.getValue());
            c.openPairing();
            // The layout ends up keyed by the serial number from the controller info, because no
            // id was advertised.
            TvRun.waitFor("the layout", () -> fragment(main).getPairedLayouts().containsKey(serialNo), 20000);
            assertTrue(c.getTokens().contains(tokens.getString(serialNo, null)));
        } finally {
            advertisement.close();
        }
    }

    @Test
    public void aDiscoveryThatFailsLeavesTheScreensUp() throws Exception {
        // The discovery daemon unavailable: the stand-in's mDNS refuses an address off the loopback.
        Field daemon = RxDnssdBindable.class.getDeclaredField("shared");
        daemon.setAccessible(true);
        Object running = daemon.get(null);
        String address = System.getProperty("rxdnssd.address");
        System.setProperty("rxdnssd.address", "192.0.2.1");
        // Clearing the shared instance and pointing rxdnssd.address elsewhere makes discovery fail
        // for the screens started below.
        daemon.set(null, null);
        try {
            OnboardingActivity onboarding = show(OnboardingActivity.class);
            MainActivity main = show(MainActivity.class);
            pass(1000);
            // Both screens must still be running a second after discovery failed.
            assertFalse(onboarding.isFinishing() || main.isFinishing());
        } finally {
            // The shared instance and the property are restored so that later tests discover
            // normally.
            daemon.set(null, running);
            if (address == null) System.clearProperty("rxdnssd.address");
            else System.setProperty("rxdnssd.address", address);
        }
    }

    @Test
    public void anUnpairedControllerPollsUntilItsPairingOpensThenKeepsItsToken() throws Exception {
        ControllerStandIn c = controller("127.0.0.1", "nl29-squares.json", null, false, true);
        MainActivity main = show(MainActivity.class);
        row(main, c).requestFocusFromTouch();
        TvRun.press(main, KEYCODE_DPAD_CENTER);
        TextView popup = main.findViewById(R.id.widget_popups_tips);
        // A short press shows the long-press hint. With pairing still closed, no token appears
        // during the next 2.5 seconds.
        assertEquals(main.getString(R.string.long_press_to_connect), popup.getText().toString());
        assertTrue(popup.isShown());
        pass(2500);
        assertFalse(tokens.contains(c.getId()));
        c.openPairing();
        waitForToken(c);
        TvRun.waitFor("the layout", () -> fragment(main).getPairedLayouts().containsKey(c.getId()), 20000);
        // Once paired, the row shows the bright thumbnail and isConnecting is back to false.
        assertEquals(R.drawable.jalnerel_canvas_bright, thumbnail(row(main, c)));
        assertEquals(false, main.isConnecting.getValue());
        // A new start of the main screen reads the layout with the kept token.
        String token = tokens.getString(c.getId(), null);
        // remove(0) takes this screen out of the list so that stop does not destroy it a second
        // time.
        screens.remove(0).pause().stop().destroy();
        MainActivity again = show(MainActivity.class);
        TvRun.waitFor("the layout again", () -> fragment(again).getPairedLayouts().containsKey(c.getId()), 20000);
        assertEquals(token, tokens.getString(c.getId(), null));
    }

    /** The live network threads that main screens' controller lists started. */
    private static long networkThreads() {
        // Counts live threads that have a frame in ControllersFragment whose method name starts
        // with lambda$new$.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(ControllersFragment.class.getName())
                        && frame.getMethodName().startsWith("lambda$new$"))).count();
    }

    @Test
    public void theMainScreensNetworkThreadEndsWithIt() {
        // Counting before the screen starts gives a baseline that excludes threads left by other
        // tests.
        long others = networkThreads();
        show(MainActivity.class);
        // One main screen adds exactly one such thread, and destroying it must bring the count
        // back to the baseline.
        TvRun.waitFor("the network thread", () -> networkThreads() == others + 1, 5000);
        screens.remove(0).pause().stop().destroy();
        TvRun.waitFor("the network thread to end", () -> networkThreads() == others, 5000);
    }

    @Test
    public void theOnboardingConnectListShowsEachPairedController() throws Exception {
        // Pairing is open from the start, so moving on to the connect list is enough to receive a
        // token.
        ControllerStandIn c = controller("127.0.0.1", "nl42-shapes.json", null, true, true);
        OnboardingActivity onboarding = show(OnboardingActivity.class);
        ((View) find(onboarding.getWindow().getDecorView(), onboarding.getString(R.string.next)).getParent()).requestFocusFromTouch();
        TvRun.press(onboarding, KEYCODE_DPAD_CENTER);
        waitForToken(c);
        row(onboarding, c);
    }

    private static void waitForFound(OnboardingViewModel found, ControllerStandIn c) {
        // getMDNSDevices may hold null until discovery first reports, so the null check comes
        // first.
        TvRun.waitFor(c.getName() + " found", () -> found.getMDNSDevices().getValue() != null && found.getMDNSDevices()
                .getValue().stream().anyMatch(device -> c.getId().equals(device.getDeviceID())), 60000);
    }

    @Test
    public void theOnboardingConnectListAsksNoMoreOnceLeftThoughItsListChanged() throws Exception {
        ControllerStandIn first = controller("127.0.0.1", "nl42-shapes.json", null, false, true);
        OnboardingActivity onboarding = show(OnboardingActivity.class);
        OnboardingViewModel found = new ViewModelProvider(onboarding).get(OnboardingViewModel.class);
        ((View) find(onboarding.getWindow().getDecorView(), onboarding.getString(R.string.next)).getParent()).requestFocusFromTouch();
        TvRun.press(onboarding, KEYCODE_DPAD_CENTER);
        waitForFound(found, first);
        // The list comes again with the second controller, while the first one is still asked.
        waitForFound(found, controller("127.0.0.1", "nl29-squares.json", null, false, true));
        // After the screen is gone, opening the first controller's pairing for 2.5 seconds must
        // hand out no token.
        screens.remove(0).pause().stop().destroy();
        first.openPairing();
        pass(2500);
        assertTrue(first.getTokens().isEmpty());
    }

    @Test
    public void aControllerIsAddedByTheAddressTypedAndPaired() throws Exception {
        ControllerStandIn c = controller("127.0.0.2", "nl42-shapes.json", null, true, false);
        MainActivity main = show(MainActivity.class);
        Dialog dialog = newDeviceDialog(main);
        type(dialog, "127.0.0.2");
        TvRun.waitFor("the layout", () -> fragment(main).getPairedLayouts().containsKey(c.getId()), 20000);
        assertTrue(c.getTokens().contains(tokens.getString(c.getId(), null)));
        // On success the dialog closes, the controller is listed and the success text is shown on
        // the main screen.
        assertFalse(dialog.isShowing());
        row(main, c);
        assertNotNull(find(main.getWindow().getDecorView(), main.getString(R.string.add_success)));
    }

    /** A controller's discovery reply with a key of its own and without some of the usual ones is read. */
    @Test
    public void discoveryInfoReadsAReplyWithOtherKeys() throws Exception {
        // Binds the fixed HTTP port on an address of its own, so that the lookup by address
        // reaches this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.13.1", ControllerStandIn.HTTP_PORT), 0);
        server.createContext("/api/v1/discovery/info", exchange -> {
            byte[] reply = "{\"name\":\"Shapes 13\",\"md\":\"NL42\",\"id\":\"13:13\",\"fw\":\"9.2.4\"}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("Shapes 13", JalnerelOpenApi.discoveryInfo("127.0.13.1").getName());
        } finally {
            // A delay of 0 stops the server at once, even if an exchange is still open.
            server.stop(0);
        }
    }

    @Test
    public void aWrongAddressOrARefusingControllerGetsTheAppsMessage() throws Exception {
        ControllerStandIn c = controller("127.0.0.2", "nl42-shapes.json", null, false, false);
        MainActivity main = show(MainActivity.class);
        Dialog dialog = newDeviceDialog(main);
        type(dialog, "127.0.0.");
        waitForText(dialog, R.string.ip_format_error);
        type(dialog, "2");
        waitForText(dialog, R.string.permission_acept_not_dont);
        assertTrue(dialog.isShowing());
        // The refused attempt leaves no token on either side, and the dialog stays open.
        assertTrue(c.getTokens().isEmpty());
        assertFalse(tokens.contains(c.getId()));
    }
}
