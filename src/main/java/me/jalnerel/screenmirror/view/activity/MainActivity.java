/*
 * Main editing screen of a TV app for light-panel controllers. A ControllersFragment lists paired
 * devices and calls back into this activity: loadPanelsLayout caches each device's panel bitmaps,
 * onPanelsChanged redraws every layout on a canvas one third the real screen size, and
 * onItemCheckedChanged enables the bottom buttons for the selected device. With a device selected,
 * the move, rotation and mirror check boxes turn D-pad presses into fragment edits of that
 * device's layout. Start asks for screen-capture consent; once granted, the fragment starts
 * mirroring and the activity hands over to StartAppActivity. Public LiveData fields feed the
 * data-bound layout.
 */
package me.jalnerel.screenmirror.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.CatchExceptApplication;
import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI;
import me.jalnerel.screenmirror.databinding.ActivityMainBinding;
import me.jalnerel.screenmirror.model.MDNSDevice;
import me.jalnerel.screenmirror.service.ScreenMirrorService;
import me.jalnerel.screenmirror.util.CheckUpdate;
import me.jalnerel.screenmirror.util.FlavorUtil;
import me.jalnerel.screenmirror.util.ReportUtils;
import me.jalnerel.screenmirror.util.impl.CheckUpdateCallback;
import me.jalnerel.screenmirror.view.fragment.ControllersFragment;
import me.jalnerel.screenmirror.view.widget.LayoutDrawView;
import me.jalnerel.screenmirror.view.widget.TVDialog;
import me.jalnerel.screenmirror.view.widget.TVNumberKeyPad;
import me.jalnerel.screenmirror.view.widget.TVProgressBar;
import me.jalnerel.screenmirror.view.widget.TVSnackBar;
import me.jalnerel.screenmirror.view.widget.TVTopPopup;

/**
 * Acts as the fragment's list listener, the change listener of the four bottom check boxes, and
 * the static UDP error handler of JalnerelOpenAPI.
 */
public class MainActivity extends FragmentActivity
        implements ControllersFragment.ControllerListListener, CompoundButton.OnCheckedChangeListener, JalnerelOpenAPI.UdpError {

    private static final String TAG = "MainActivity";
    private ControllersFragment controllersFragment;
    /**
     * Holds per-device auth tokens keyed by device ID; onRemoveClicked deletes an entry and
     * onError reads one back.
     */
    private SharedPreferences preferences;

    // Currently selected controller
    private MDNSDevice checkedDevice;
    private Button removeButton;
    private CheckBox moveButton;
    private CheckBox rotationButton;
    private CheckBox inVisibleButton;
    private CheckBox mirrorButton;
    private Button discardButton;
    private LayoutDrawView layoutDrawView;
    /**
     * Set true while loadPanelsLayout copies bitmaps into the caches, and false once it finishes
     * or a selection changes.
     */
    public MutableLiveData<Boolean> isLoadingCanvas = new MutableLiveData<>();
    /**
     * Drives the tips view: tips stay visible until onPanelsChanged finds at least one visible
     * layout.
     */
    public MutableLiveData<Boolean> hasCanvas = new MutableLiveData<>();
    /**
     * Text of the start/stop button; the observer posts it to the button, so it can be set from
     * any path.
     */
    public MutableLiveData<String> steamingBtmText = new MutableLiveData<>();
    /**
     * True shows the connect popup with a 5000 ms auto-dismiss; false hides it at once.
     */
    public MutableLiveData<Boolean> isConnecting = new MutableLiveData<>();

    // Real display metrics of the screen
    private DisplayMetrics metrics;
    // The mirrored canvas uses 1/3 of the screen size
    private static final float SCREEN_SCALE_RATIO = 1.0f / 3.0f;
    /**
     * Request code matched in onActivityResult to tell screen-capture consent from the
     * overlay-permission result.
     */
    private static final int REQUEST_CODE_MIRROR = 0x65;
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 0x05;
    /**
     * One rotation step per left/right press, passed as-is to rotationLayout.
     */
    private static final int ROTATION_DELTA = 1;
    /**
     * Scale change per up/down press in rotation mode: up adds 0.05, down subtracts 0.05.
     */
    private static final float ZOOM_DELTA = 0.05F;
    private ImageButton setting;
    private static final int MOVE_DELTA = 1;
    private static final int MOVE_DELTA_FAST = 5;
    /**
     * Current step of a move press; onKeyDown raises it to MOVE_DELTA_FAST after a press and
     * onKeyUp resets it.
     */
    private int moveDelta = MOVE_DELTA;

    // D-pad icons of the hint layout
    private ImageView dpadUp, dpadDown, dpadLeft, dpadRight;

    // Layout showing how to use move and rotation
    private View hintView;
    private Button startButton;
    private TVSnackBar tvSnackBar;
    private CatchExceptApplication application;
    private ActivityMainBinding binding;
    /**
     * Filled by loadPanelsLayout and read by onPanelsChanged, so a device missing here is passed
     * to the canvas as a null bitmap.
     */
    public final Map<String, Bitmap> layoutBitmap = new HashMap<>();// <deviceId, Bitmap>
    public final Map<String, Bitmap> layoutSelectedBitmap = new HashMap<>();// <deviceId, selectedBitmap>
    private TVTopPopup popup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The binding must exist before BindView, which reads every view from it, and before the
        // listeners below are attached to those views.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setActivity(this);
        setContentView(binding.getRoot());
        application = (CatchExceptApplication) getApplication();
        application.init();
        application.addActivity(this);
        BindView();
        // The update check only runs for the "nonstore" channel.
        if (new FlavorUtil().getChannelName(this).equals("nonstore"))
            checkUpdate();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        //Get screen resolution information.
        Display display;
        // From API level R the activity's own display is used; older levels fall back to the
        // window manager's default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = this.getDisplay();
        } else {
            display = windowManager.getDefaultDisplay();
        }
        metrics = new DisplayMetrics();
        // Real metrics cover the full physical panel, including system bars, so the scaled canvas
        // matches what gets captured.
        display.getRealMetrics(metrics);

        Log.d(TAG, "metrics.widthPixels is " + metrics.widthPixels);
        Log.d(TAG, "metrics.heightPixels is " + metrics.heightPixels);
        Log.d(TAG, "Model " + Build.MODEL);

        controllersFragment = (ControllersFragment) getSupportFragmentManager().findFragmentById(R.id.controller_list_fragment);
        preferences = this.getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, MODE_PRIVATE);
        controllersFragment.setControllerListListener(this);
        // Registers this activity in a static field, so UDP errors reported anywhere reach onError
        // below.
        JalnerelOpenAPI.udpError = this;
        // The fragment gets the canvas size at one third of the real screen; e.g. 1920x1080 gives
        // 640x360 with ratio 0.333.
        controllersFragment.setScreenDimention((int)(metrics.widthPixels * SCREEN_SCALE_RATIO),
                (int)(metrics.heightPixels * SCREEN_SCALE_RATIO), SCREEN_SCALE_RATIO);
        moveButton.setOnCheckedChangeListener(this);
        rotationButton.setOnCheckedChangeListener(this);
        inVisibleButton.setOnCheckedChangeListener(this);
        mirrorButton.setOnCheckedChangeListener(this);

        popup = new TVTopPopup(R.string.long_press_to_connect, R.drawable.hexagon_remote_button_press, binding.mainRoot);
        dataBinding();
        // Running the resume check here makes the activity jump straight to StartAppActivity when
        // mirroring is already live.
        onResume();
        // When launched with the stop-mirror extra, onStartClicked with a null view takes its
        // running branch and stops the mirror; the text is then forced back to start.
        if (getIntent().getBooleanExtra(ScreenMirrorService.EXTRA_PARAM_STOP_MIRROR, false)) {
            onStartClicked(null);
            steamingBtmText.setValue(getResources().getString(R.string.start));
        }
    }

    /**
     * Attaches the LiveData observers and sets their starting values; it needs controllersFragment
     * and popup, so onCreate calls it only after both exist.
     */
    private void dataBinding() {
        hasCanvas.observe(this, hasCanvas -> {
            if (hasCanvas) {
                binding.tips.setVisibility(View.GONE);
            } else {
                binding.tips.setVisibility(View.VISIBLE);
            }
        });
        // Tips start visible; onPanelsChanged hides them once a visible layout appears.
        hasCanvas.postValue(false);
        // If no mirror service is running, the fragment is still told to stop, so its mirror state
        // matches the start label.
        if (ScreenMirrorService.isIsServiceRunning()) {
            steamingBtmText.setValue(getResources().getString(R.string.stop));
        } else {
            steamingBtmText.setValue(getResources().getString(R.string.start));
            controllersFragment.stopScreenMirror(this);
        }
        // Posting to the button queues the text change on the view's message queue.
        steamingBtmText.observe(this, text -> binding.startMirror.post(() -> binding.startMirror.setText(text)));
        isConnecting.observe(this, isConnecting -> {
            if (isConnecting) {
                popup.dismissDelay(5000);
            } else {
                popup.dismiss();
            }
        });
    }

    /**
     * 自动检测更新版本
     * Automatically detect update version
     **/
    private void checkUpdate() {
        // Only download events show a snackbar; check errors, check results and check start are
        // ignored.
        new CheckUpdate(this).callback(new CheckUpdateCallback() {
            @Override
            public void onCheckUpdateError(Throwable error) {
            }

            @Override
            public void onDownloadError(Throwable error) {
                TVSnackBar.make(error.getMessage(), binding.getRoot(), TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS);
            }

            @Override
            public void onChecked(boolean hasUpdate) {
            }

            @Override
            public void onCheckUpdateStarted() {
            }

            @Override
            public void onDownloadCompleted() {
                TVSnackBar.make(getResources().getString(R.string.download_complated), binding.getRoot(), TVSnackBar.SUCCESS, TVSnackBar.SHORT_DURATION_MS);
            }

            @Override
            public void onDownloadStarted() {
                TVSnackBar.make(getResources().getString(R.string.downloading), binding.getRoot(), TVSnackBar.SUCCESS, TVSnackBar.LONG_DURATION_MS);
            }
        }).check();
    }

    /**
     * A null service LiveData value counts as not running; when running, this screen is replaced
     * by StartAppActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ScreenMirrorService.isServiceRunningLiveData().getValue() != null && ScreenMirrorService.isServiceRunningLiveData().getValue()) {
            steamingBtmText.setValue(getResources().getString(R.string.stop));
            startActivity(new Intent(this, StartAppActivity.class));
            finish();
        } else {
            steamingBtmText.setValue(getResources().getString(R.string.start));
        }
    }

    private void BindView() {
        // Button in bottom
        removeButton = binding.removeToken;
        moveButton = binding.moveLayout;
        rotationButton = binding.rotateLayout;
        inVisibleButton = binding.disableLayout;
        mirrorButton = binding.mirrorLayout;
        discardButton = binding.discardLayout;

        // The area which shows light panels
        layoutDrawView = binding.layoutDraw;

        // Layout showing how to use move and rotation
        hintView = binding.hintView.getRoot();
        dpadUp = binding.hintView.dpadUp;
        dpadDown = binding.hintView.dpadDown;
        dpadLeft = binding.hintView.dpadLeft;
        dpadRight = binding.hintView.dpadRight;

        // Bottom text: start screen capture
        startButton = binding.startMirror;
        setting = binding.setting;

        // Swaps the settings icon on focus changes, so the D-pad focus on a TV is visible.
        setting.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                setting.setImageResource(R.drawable.ic_baseline_settings_24);
            if (!hasFocus)
                setting.setImageResource(R.drawable.ic_baseline_settings_24_color);
        });
    }

    /***
     * remove connected token
     */
    public void onRemoveClicked(View view) {
        // Nothing happens without a selection. The stored token is deleted before the fragment
        // drops the controller.
        if (checkedDevice == null) return;
        String deviceId = checkedDevice.getDeviceID();
        preferences.edit().remove(deviceId).apply();
        controllersFragment.controllerRemoved(checkedDevice.getDeviceID());
    }

    public void onDiscardClicked(View view) {
        // Without a selection there is nothing to discard; otherwise the fragment reverts that
        // device's unsaved layout changes.
        if (checkedDevice == null) return;
        String deviceId = checkedDevice.getDeviceID();
        controllersFragment.discardLayoutChange(deviceId);
    }

    /**
     * Opens a 900x1000 dialog with a numeric keypad for adding a controller by IP address.
     */
    public void onCreateDevice(View view) {
        TVDialog dialog = new TVDialog(this, 900, 1000);
        dialog.setTitle(getResources().getString(R.string.long_press_to_connect));
        TVNumberKeyPad tvNumberKeyPad = new TVNumberKeyPad(this);
        tvNumberKeyPad.getEditText().setHint(R.string.please_input_jalnerel_ip);
        dialog.addChildView(tvNumberKeyPad);

        dialog.setOkOnclickListener(R.string.ok, v -> {
            // Validate the entered IP, then add the device
            if (tvNumberKeyPad.getEditText().getText().toString().trim().length() <= 0) {
                TVSnackBar.make(getResources().getString(R.string.please_input_ip), v, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS);
                return;
            }
            String pattern = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";
            if (!tvNumberKeyPad.getEditText().getText().toString().trim().matches(pattern)) {
                TVSnackBar.make(getResources().getString(R.string.ip_format_error), v, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS);
                return;
            }
            TVProgressBar tvProgressBar = new TVProgressBar(this, getResources().getString(R.string.connecting)
                    , R.color.jalnerel_main_color, R.color.jalnerel_main_color, R.font.jalnerel);
            tvProgressBar.setVisibility(View.INVISIBLE);
            // The fragment may answer off the UI thread, so both snackbars go through
            // runOnUiThread. On success the dialog closes; on failure it stays open with the
            // message shown at the OK button.
            ControllersFragment.AddNewDeviceWithIPCallback addNewDeviceWithIPCallback = (success, msg) -> {
                if (success) {
                    dialog.dismiss();
                    runOnUiThread(() ->
                            TVSnackBar.make(getResources().getString(R.string.add_success), binding.getRoot(), TVSnackBar.SUCCESS, TVSnackBar.SHORT_DURATION_MS));
                } else {
                    runOnUiThread(() ->
                            TVSnackBar.make(msg, v, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS));
                }
            };
            controllersFragment.addNewDeviceWithIP(tvNumberKeyPad.getEditText().getText().toString(), addNewDeviceWithIPCallback);
        });
        dialog.setCancelOnclickListener(R.string.cancel, v -> dialog.dismiss());
        dialog.show();
    }

    public void onSaveClicked(View view) {
        // Persists the current layouts through the fragment before confirming with a snackbar.
        controllersFragment.saveLayoutParameters();
        TVSnackBar.make(getResources().getString(R.string.layout_saved), binding.getRoot(), TVSnackBar.SUCCESS, TVSnackBar.SHORT_DURATION_MS);
    }


    /**
     * Called by the fragment when a list item's check state changes; a null device or an unchecked
     * state means nothing is selected.
     */
    @Override
    public void onItemCheckedChanged(MDNSDevice newCheckedDevice, boolean isChecked) {
        isLoadingCanvas.postValue(false);
        MDNSDevice oldCheckedDevice = checkedDevice;
        checkedDevice = newCheckedDevice;
        if (checkedDevice == null || !isChecked) {
            removeButton.setEnabled(false);
            moveButton.setEnabled(false);
            rotationButton.setEnabled(false);
            // Disabling comes before the uncheck on the next line on purpose: onCheckedChanged
            // forwards invisible toggles only while the box is enabled, so this uncheck does not
            // reach the fragment, which would need the now-null checkedDevice.
            inVisibleButton.setEnabled(false);
            inVisibleButton.setChecked(false);
            mirrorButton.setEnabled(false);
            discardButton.setEnabled(false);
            // With no controller selected no mode stays on, so the keys have no layout to change.
            moveButton.setChecked(false);
            rotationButton.setChecked(false);
            mirrorButton.setChecked(false);
        } else {
            String deviceId = checkedDevice.getDeviceID();
            removeButton.setEnabled(true);
            moveButton.setEnabled(true);
            rotationButton.setEnabled(true);
            // The invisible box mirrors the stored layout's visibility; a device without a layout
            // keeps the box's previous state.
            JalnerelOpenAPI.PanelsLayout panelsLayout = controllersFragment.getPairedLayouts().get(deviceId);
            if (panelsLayout != null) {
                inVisibleButton.setChecked(!panelsLayout.isVisible());
            }
            inVisibleButton.setEnabled(true);
            mirrorButton.setEnabled(true);
            discardButton.setEnabled(true);

            // Highlights the new selection on the canvas; the old device is un-highlighted below.
            layoutDrawView.selectLayout(deviceId, true);
        }

        if (oldCheckedDevice != null) {
            String oldDeviceId = oldCheckedDevice.getDeviceID();
            layoutDrawView.selectLayout(oldDeviceId, false);
        }
    }

    /**
     * Rebuilds the whole canvas from the fragment's current layouts, one entry per device ID in
     * each of the four per-device maps.
     */
    @Override
    public void onPanelsChanged(Map<String, JalnerelOpenAPI.PanelsLayout> pairedLayouts) {
        Map<String, List<float[]>> layoutsLines = new HashMap<>();
        Map<String, LayoutDrawView.LayoutDrawStatus> layoutsStatus = new HashMap<>();
        Map<String, Bitmap> layoutsBitmaps = new HashMap<>();
        Map<String, Bitmap> layoutsSelectedBitmaps = new HashMap<>();
        boolean hasVisibleLayout = false;
        for (Map.Entry<String, JalnerelOpenAPI.PanelsLayout> entry : pairedLayouts.entrySet()) {
            layoutsLines.put(entry.getKey(), entry.getValue().getAllLines());
            // Bitmaps come from the caches filled by loadPanelsLayout; an absent device yields a
            // null value under its key.
            layoutsBitmaps.put(entry.getKey(), layoutBitmap.get(entry.getKey()));
            layoutsSelectedBitmaps.put(entry.getKey(), layoutSelectedBitmap.get(entry.getKey()));
            LayoutDrawView.LayoutDrawStatus layoutDrawStatus = LayoutDrawView.LayoutDrawStatus.LAYOUT_DRAW_NORMAL;
            if (!entry.getValue().isVisible()) {
                layoutDrawStatus = LayoutDrawView.LayoutDrawStatus.LAYOUT_DRAW_INVISIBLE;
            }
            // Any layout still drawn normally marks the canvas as having content; e.g. two
            // layouts, both hidden, leave the flag false and bring the tips back.
            if (layoutDrawStatus == LayoutDrawView.LayoutDrawStatus.LAYOUT_DRAW_NORMAL) {
                hasVisibleLayout = true;
            }
            layoutsStatus.put(entry.getKey(), layoutDrawStatus);
        }
        hasCanvas.postValue(hasVisibleLayout);
        // The canvas is sized like the fragment: one third of the real screen in each direction.
        layoutDrawView.setPanelLayouts(layoutsBitmaps, layoutsSelectedBitmaps, pairedLayouts, layoutsStatus, (int)(metrics.widthPixels * SCREEN_SCALE_RATIO),
                (int)(metrics.heightPixels * SCREEN_SCALE_RATIO), layoutsLines);
    }

    @Override
    public void loadPanelsLayout(Map<String, JalnerelOpenAPI.PanelsLayout> pairedLayouts) {
        isLoadingCanvas.postValue(true);
        for (Map.Entry<String, JalnerelOpenAPI.PanelsLayout> entry : pairedLayouts.entrySet()) {
            Bitmap bitmap = entry.getValue().getJalnerelPanels().getBitmap();
            layoutBitmap.put(entry.getKey(), bitmap);
            Bitmap selectedBitmap = entry.getValue().getJalnerelPanels().getSelectedBitmap();
            layoutSelectedBitmap.put(entry.getKey(), selectedBitmap);
        }
        isLoadingCanvas.postValue(false);
    }

    /**
     * Back first leaves the active edit mode, in the order move, rotation, mirror; only with no
     * mode on does it return to StartAppActivity.
     */
    @Override
    public void onBackPressed() {
        if (moveButton.isChecked()) {
            moveButton.setChecked(false);
        } else if (rotationButton.isChecked()) {
            rotationButton.setChecked(false);
        } else if (mirrorButton.isChecked()) {
            mirrorButton.setChecked(false);
        } else {
            startActivity(new Intent(this, StartAppActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing a key in move mode drops back to single-step moves, ending the fast repeat
        // started in onKeyDown.
        if (moveButton.isChecked()) {
            moveDelta = MOVE_DELTA;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Acts as a toggle: a running mirror is stopped, otherwise a new one is requested.
     */
    public void onStartClicked(View view) {
        if (ScreenMirrorService.isServiceRunningLiveData().getValue() != null && ScreenMirrorService.isServiceRunningLiveData().getValue()) {
            steamingBtmText.setValue(getResources().getString(R.string.start));
            controllersFragment.stopScreenMirror(this);
        } else {
            // Mirroring needs at least one paired layout; with none, only an error snackbar is
            // shown.
            if (controllersFragment.getPairedLayouts().size() > 0) {
                steamingBtmText.setValue(getResources().getString(R.string.stop));
                // Layouts are saved before the consent request, so mirroring uses the latest
                // edits.
                controllersFragment.saveLayoutParameters();
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
                Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                // Some devices cannot show the capture consent screen; the exception is reported
                // and the user gets a longer snackbar explanation.
                try {
                    startActivityForResult(captureIntent, REQUEST_CODE_MIRROR);
                } catch (Exception e) {
                    ReportUtils.reportBugly(getString(R.string.app_does_not_pop_up_permission), ReportUtils.Type.AppCanNotPopUpPermissionException, this);
                    TVSnackBar.make(getString(R.string.app_does_not_pop_up_permission_detail),
                            binding.mainRoot, TVSnackBar.ERROR, TVSnackBar.LONG_DURATION_MS);
                    e.printStackTrace();
                }
            } else {
                TVSnackBar.make(getResources().getString(R.string.please_connect_a_device_first)
                        , binding.mainRoot, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on result : requestCode = " + requestCode + " resultCode = " + resultCode);

        // Only RESULT_OK is acted on; the capture result and data go to the fragment together with
        // the scaled canvas size.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_MIRROR == requestCode) {
            controllersFragment.startScreenMirror(resultCode, data, (int)(metrics.widthPixels * SCREEN_SCALE_RATIO),
                    (int)(metrics.heightPixels * SCREEN_SCALE_RATIO));
            startActivity(new Intent(this, StartAppActivity.class));
            finish();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_DRAW_OVERLAY_PERMISSION == requestCode) {
            steamingBtmText.setValue(getResources().getString(R.string.start));
            TVSnackBar.make(getResources().getString(R.string.please_accept_promission), binding.getRoot(), TVSnackBar.ERROR, TVSnackBar.LONG_DURATION_MS);
        }
    }

    /**
     * Checks the modes in order move, rotation, mirror. A press is consumed only for the four
     * D-pad keys in an active mode; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (moveButton.isChecked()) {
            ret = true;
            // A mode box can only be checked while a device is selected, since
            // onItemCheckedChanged disables and unchecks them otherwise.
            String deviceId = checkedDevice.getDeviceID();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Screen y grows downward, so up moves by a negative y; e.g. the first up
                    // press moves by (0, -1).
                    controllersFragment.moveLayout(deviceId, 0, -moveDelta);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    controllersFragment.moveLayout(deviceId, 0, moveDelta);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    controllersFragment.moveLayout(deviceId, -moveDelta, 0);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    controllersFragment.moveLayout(deviceId, moveDelta, 0);
                    break;
                default:
                    ret = false;
                    break;
            }
            // Repeated key-down events of a held key move faster until the key is released
            moveDelta = MOVE_DELTA_FAST;
        } else if (rotationButton.isChecked()) {
            ret = true;
            String deviceId = checkedDevice.getDeviceID();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up enlarges by ZOOM_DELTA and down shrinks by it; left and right rotate by
                    // one step in opposite directions.
                    controllersFragment.zoomLayout(deviceId, ZOOM_DELTA);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    controllersFragment.zoomLayout(deviceId, -ZOOM_DELTA);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    controllersFragment.rotationLayout(deviceId, -ROTATION_DELTA);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    controllersFragment.rotationLayout(deviceId, ROTATION_DELTA);
                    break;
                default:
                    ret = false;
                    break;
            }
        } else if (mirrorButton.isChecked()) {
            ret = true;
            String deviceId = checkedDevice.getDeviceID();
            switch (keyCode) {
                // Up or down flips the layout vertically; left or right flips it horizontally.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    controllersFragment.reverseLayoutY(deviceId);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    controllersFragment.reverseLayoutX(deviceId);
                    break;
                default:
                    ret = false;
                    break;
            }
        }

        if (ret) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Handles every bottom check box: move and rotation each uncheck the other, show the D-pad
     * hint while on, and set the hint icons to match what the keys do in that mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (moveButton == compoundButton) {
            rotationButton.setChecked(false);
            hintView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            dpadUp.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
            dpadDown.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
            dpadLeft.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);
            dpadRight.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24);
        } else if (rotationButton == compoundButton) {
            moveButton.setChecked(false);
            hintView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            dpadUp.setImageResource(R.drawable.ic_baseline_add_24);
            dpadDown.setImageResource(R.drawable.ic_baseline_horizontal_rule_24);
            dpadLeft.setImageResource(R.drawable.ic_baseline_rotate_left_24);
            dpadRight.setImageResource(R.drawable.ic_baseline_rotate_right_24);
        } else if (mirrorButton == compoundButton) {
            hintView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        } else if (inVisibleButton == compoundButton && inVisibleButton.isEnabled()) {
            String deviceId = checkedDevice.getDeviceID();
            controllersFragment.setInvisibleLayout(deviceId, isChecked);
        }
    }

    public void onSetting(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
        // Applies the same fade transition that finish uses.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        // Every finish, including those in onResume, onBackPressed and onActivityResult, fades out
        // instead of using the default transition.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (application != null) {
            // Unregisters from the application, which registered this activity in onCreate.
            application.removeActivity(this);
        }
        if (tvSnackBar != null && tvSnackBar.isShowing()) {
            tvSnackBar.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tvSnackBar != null && tvSnackBar.isShowing()) {
            tvSnackBar.dismiss();
        }
    }

    @Override
    public void onError(Exception e) {
        // Work runs on a new thread, so the per-device effect queries, made with each device's IP,
        // port and stored token, do not block the caller.
        new Thread(() -> {
            List<String> matchingEffects = new ArrayList<>();
            for (Map.Entry<String, JalnerelOpenAPI.PanelsLayout> stringPanelsLayoutEntry : controllersFragment.getPairedLayouts().entrySet()) {
                // Only hidden layouts are queried; a device without a stored token sends an empty
                // string.
                if (!stringPanelsLayoutEntry.getValue().isVisible()) {
                    final MDNSDevice mdnsDevice = controllersFragment.getmDNSDevices().get(stringPanelsLayoutEntry.getKey());
                    String authToken = preferences.getString(mdnsDevice.getDeviceID(), "");
                    String effectJson = JalnerelOpenApi.getEffect(mdnsDevice.getDeviceIP(), mdnsDevice.getDevicePort(), authToken);
                    if (effectJson.contains("**d")) {
                        matchingEffects.add(effectJson);
                    }
                }
            }
            // When no hidden layout returns a matching effect, mirroring stops; e.g. with every
            // layout visible, the list stays empty and the mirror is stopped.
            if (matchingEffects.size() == 0) {
                controllersFragment.stopScreenMirror(this);
            }
        }).start();
    }
}
