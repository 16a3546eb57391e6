/*
 * Finds supported light controllers on the local network over mDNS, pairs with them, and keeps one
 * panel layout per paired controller for screen mirroring. Browse results arrive on the main
 * thread in addMDNSDevice, which keys each device by ID (by IP until an ID is known) and submits a
 * sorted list to the adapter. The adapter's list-changed hook starts authorization timers for
 * unpaired devices. Tokens are stored per device ID, and controller info fetched with them becomes
 * a PanelsLayout that is reported to the ControllerListListener. Network calls run on a private
 * looper thread, and UI work is posted back through uiHandler.
 */
package me.jalnerel.screenmirror.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.druk.rxdnssd.RxDnssd;
import com.github.druk.rxdnssd.RxDnssdBindable;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import me.jalnerel.plug.panel.JalnerelPanels;
import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.adapter.ControllerRecyclerViewAdapter;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout;
import me.jalnerel.screenmirror.conf.LayoutsConfigurationStore;
import me.jalnerel.screenmirror.handle.UncaughtHandle;
import me.jalnerel.screenmirror.model.DeviceSP;
import me.jalnerel.screenmirror.model.MDNSDevice;
import me.jalnerel.screenmirror.service.MirrorAlarmReceiver;
import me.jalnerel.screenmirror.service.ScreenMirrorService;
import me.jalnerel.screenmirror.util.Base64Utils;
import me.jalnerel.screenmirror.util.ReportUtils;
import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * setControllerListListener has to run before any device pairs or any layout method is called,
 * because AddControllerInfo and those methods call controllerListListener without checking it.
 * setScreenDimention should come first too, so that default layout parameters use real screen
 * sizes.
 */
public class ControllersFragment extends Fragment {
    private static final String TAG = "CF";
    /**
     * Name of the preferences file that maps device ID to auth token; a device counts as paired
     * exactly when its ID is a key in this file.
     */
    public static final String PAIRED_DEVICE_PREFERENCES = "PAIRED_DEVICE_PREFERENCES";
    /**
     * Set true through SPUtils once a mirror start has gathered its device data, and set false on
     * stop. If it is still true at the next onCreate while the service is not running,
     * checkLastTimeStatus reports an abnormal stop.
     */
    public static final String LAST_TIME_IS_MIRRORING = "LAST_TIME_IS_MIRRORING";
    /**
     * Serves as both a preferences file name, holding the serialized DeviceSP list under a key of
     * the same name, and an SPUtils boolean flag.
     */
    public static final String DEVICE_LAST_STATUS = "DEVICE_LAST_STATUS";
    private static final String DEVICE_STREAM_STATUS = "DEVICE_STREAM_STATUS";
    /**
     * TXT record keys: "id" gives the device ID used as every map key, and "md" gives the model
     * checked against the supported list.
     */
    public static final String DNS_REC_ID_KEY = "id";
    public static final String DNS_REC_MD_KEY = "md";
    /**
     * Keyed by device ID, or by IP while the ID is unknown. It is written from the main thread
     * (addMDNSDevice) and from the network thread (AddControllerInfo).
     */
    private final Map<String, MDNSDevice> mDNSDevices = new Hashtable<>();
    private static final String SERVICE_TYPE = "_nanoleafapi._tcp";
    private ControllerRecyclerViewAdapter adapter;
    private SharedPreferences preferences;
    private LayoutsConfigurationStore configurationStore;
    private static final String DEFAULT_CONFIG_NAME = "DEFAULT_CONFIG_NAME";
    /**
     * Interval in milliseconds both for authorization attempts and for retrying a controller-info
     * fetch that returned null.
     */
    private static final int AUTH_TIMER_PERIOD = 1000;

    /**
     * Used for default layout placement in getLayoutParameter; they stay 0 until
     * setScreenDimention is called.
     */
    public  int screenWidth;
    public  int screenHeight;

    /**
     * Static, so it is shared by every instance of this fragment; onDestroy unsubscribes it and
     * sets it to null.
     */
    private static Subscription subscription;
    private Handler networkHandler;
    private Handler uiHandler;
    // Auth Timers Should run on a real thread; the map itself is only touched on the main thread
    private final HashMap<String, Timer> authTimerMap = new HashMap<>();

    /**
     * Keyed by device ID and holds at most one layout per device. It is filled on the network
     * thread in AddControllerInfo and read and edited on the main thread.
     */
    private final Map<String, PanelsLayout> pairedLayouts = new Hashtable<>();
    private ControllerListListener controllerListListener;

    // Paired devices first, then by name
    private final Comparator<MDNSDevice> listComparator = (o1, o2) -> {
        // Paired devices sort ahead of unpaired ones. Inside each group, names compare by
        // String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha" because 'Z'
        // (90) is less than 'a' (97).
        boolean isPaired1 = preferences.contains(o1.getDeviceID());
            boolean isPaired2 = preferences.contains(o2.getDeviceID());
        if (isPaired1 && !isPaired2) return -1;
        if (!isPaired1 && isPaired2) return 1;

        return o1.getDeviceName().compareTo(o2.getDeviceName());
    };

    /**
     * Each instance gets its own looper thread. Runnables posted to networkHandler run there one
     * at a time, in posting order, and onDestroy quits that looper.
     */
    public ControllersFragment() {
        // Network requests run on a dedicated looper thread
        new Thread(() -> {
            Looper.prepare();
            networkHandler = new Handler(Looper.myLooper());
            Looper.loop();
        }).start();
    }

    /**
     * Returns the saved parameter stored for this device under DEFAULT_CONFIG_NAME. If none is
     * saved, it builds a default from the current screen size and scale, using half the width and
     * half the height, for example 540 and 1170 on a 1080×2340 screen.
     */
    private JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter getLayoutParameter(String id) {
        JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter parameter = configurationStore.getConfiguration(DEFAULT_CONFIG_NAME).get(id);
        if (parameter == null) {
            parameter = new PanelsLayout.PanelsLayoutParameter(
                    false,
                    true,
                    0,
                    screenWidth / 2,
                    screenHeight / 2,
                    screenScaleRation,
                    screenWidth,
                    screenHeight,
                    true
            );

        }

        return parameter;
    }

    /**
     * Called by the adapter with the old and new lists. The first pass drops timers of devices
     * that left the list, and the second pass starts one timer per unpaired device.
     */
    private void onCurrentListChanged(
            List<MDNSDevice> previousList,
            List<MDNSDevice> currentList
    ) {
        // look through the current auth timers and cancels the timers that have not been resolved and
        // devices not in currentList
        for (String id : new HashSet<>(authTimerMap.keySet())) {
            boolean isRemoved = true;
            for (MDNSDevice mdnsRecord : currentList) {
                if (Objects.equals(mdnsRecord.getDeviceID(), id)) {
                    isRemoved = false;
                    break;
                }
            }

            if (isRemoved) {
                // Cancelling stops future runs but does not interrupt an attempt already in
                // progress on the timer thread.
                authTimerMap.get(id).cancel();
                ((MainActivity) getActivity()).isLoadingCanvas.postValue(false);
                authTimerMap.remove(id);
            }
        }

        // start auth timers for devices that are not paired yet
        for (MDNSDevice mdnsRecord : currentList) {
            // Paired devices need no timer. Devices that already have one are skipped so that a
            // list change does not start a second timer for the same ID.
            if (preferences.contains(mdnsRecord.getDeviceID())) continue;
            if (authTimerMap.containsKey(mdnsRecord.getDeviceID())) continue;

            Timer authTimer = new Timer();
            // Devices without an ID are keyed by IP, the same rule addMDNSDevice uses for
            // mDNSDevices.
            String timerMapKey =  mdnsRecord.getDeviceID() == null?mdnsRecord.getDeviceIP():mdnsRecord.getDeviceID();
            authTimerMap.put(timerMapKey, authTimer);

            // A delay of 0 and a period of AUTH_TIMER_PERIOD means the first attempt runs at once
            // and then once per second on the Timer's own thread, until a token comes back or the
            // timer is cancelled.
            authTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // A null token means no authorization yet, so this run does nothing
                            // and the next period tries again.
                            String token = JalnerelOpenApi.authorization(mdnsRecord.getDeviceIP(), mdnsRecord.getDevicePort());

                            if (token != null) {
                                // Cancelling from inside its own task lets this run finish and
                                // prevents any further runs.
                                authTimer.cancel();
                                ((MainActivity) getActivity()).isConnecting.postValue(false);

                                // The map is only touched on the main thread, so the removal is
                                // posted there rather than done on the timer thread.
                                uiHandler.post(() -> authTimerMap.remove(timerMapKey));
                                // If the ID is still unknown, the token is saved later in
                                // AddControllerInfo, once serialNo has been read from the
                                // controller info.
                                if (mdnsRecord.getDeviceID() != null) {
                                    preferences
                                            .edit()
                                            .putString(mdnsRecord.getDeviceID(), token)
                                            .apply();
                                }

                                // Re-posts itself to networkHandler every AUTH_TIMER_PERIOD while
                                // getAllControllerInfo returns null, and passes the first non-null
                                // result to AddControllerInfo.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = JalnerelOpenApi.getAllControllerInfo(mdnsRecord.getDeviceIP(), mdnsRecord.getDevicePort(), token);
                                        if (result == null) {
                                            networkHandler.postDelayed(this, AUTH_TIMER_PERIOD);
                                            Log.d(TAG, "Requesting Layout...");
                                        } else {
                                            AddControllerInfo(mdnsRecord, result, token);
                                        }
                                    }
                                };
                                networkHandler.post(runnable);

                                // A new device is paired
                                uiHandler.post(() -> adapter.notifyDataSetChanged());
                            }
                        }
                    },
                    0,
                    AUTH_TIMER_PERIOD
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper; the timer and network threads post UI and authTimerMap work
        // through it.
        uiHandler = new Handler(Looper.getMainLooper());
        configurationStore = new LayoutsConfigurationStore(requireContext());
        preferences = requireContext().getSharedPreferences(
                PAIRED_DEVICE_PREFERENCES,
                Context.MODE_PRIVATE
        );
        // The anonymous subclass only forwards the adapter's list-diff callback into this
        // fragment's timer bookkeeping.
        adapter = new ControllerRecyclerViewAdapter(requireContext()) {

            @Override
            public void onCurrentListChanged(@NonNull List<MDNSDevice> previousList, @NonNull List<MDNSDevice> currentList) {
                ControllersFragment.this.onCurrentListChanged(previousList, currentList);
            }
        };

        // Any full data-change notification, such as the ones posted after a pairing, resubmits a
        // freshly sorted copy of the list. A device that just got its token therefore moves into
        // the paired group at the top.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                LinkedList<MDNSDevice> sorted = new LinkedList<>(adapter.getCurrentList());
                Collections.sort(sorted, listComparator);
                adapter.submitList(sorted);
                super.onChanged();
            }
        });
        RxDnssd rxDnssd = new RxDnssdBindable(getActivity());
        // Browse, resolve and IP lookup run on io; results arrive on the main thread, where
        // addMDNSDevice updates the list. A failure ends the search without ending the app.
        subscription = rxDnssd.browse(SERVICE_TYPE, "local.")
                .compose(rxDnssd.resolve())
                .compose(rxDnssd.queryIPRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bonjourService -> {

                    // Only services with an IPv4 address are kept.
                    InetAddress addr = bonjourService.getInet4Address();
                    if (addr == null) {
                        return;
                    }
                    // A missing "md" value or any model outside this list drops the service.
                    List<String> supported_controllers = Arrays.asList("NL22", "NL29", "NL42", "NL52");
                    // Only accept supported controller models
                    if (!supported_controllers.contains(bonjourService.getTxtRecords().get(DNS_REC_MD_KEY))) {
                        return;
                    }

                    String id = bonjourService.getTxtRecords().get(DNS_REC_ID_KEY);

                    MDNSDevice record = new MDNSDevice(
                            bonjourService.getServiceName(),
                            addr.getHostAddress(),
                            bonjourService.getPort(),
                            id,
                            bonjourService.getTxtRecords().get(DNS_REC_MD_KEY)
                    );

                    addMDNSDevice(record);

                }, Throwable::printStackTrace);
        Log.d(TAG, "onCreate: "+ScreenMirrorService.isServiceRunningLiveData().getValue());
        // Saved device state is restored and the crash flag checked only when the service's
        // LiveData holds false. A null value or true skips both.
        if(ScreenMirrorService.isServiceRunningLiveData().getValue() != null&&!ScreenMirrorService.isServiceRunningLiveData().getValue()) {
            checkLastTimeStatus();
            loadDeviceLastStatus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the mDNS browse so that no more devices reach addMDNSDevice.
        if (subscription != null) subscription.unsubscribe();
        subscription = null;
        ((MainActivity) getActivity()).isConnecting.postValue(false);
        // Stops every pending authorization timer. The map entries themselves are left in place.
        for (Timer timer : authTimerMap.values()) {
            timer.cancel();
        }
        // Work already due still runs; the network thread then ends.
        networkHandler.getLooper().quitSafely();
    }

    @Override
    public View onCreateView(
            @NonNull
                    LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        // The adapter is attached only when the inflated root is a RecyclerView; any other root is
        // returned without a list.
        View view = inflater.inflate(R.layout.fragment_controller_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Scale factor used for default layout parameters and by zoomLayout; it is 1 until
     * setScreenDimention changes it.
     */
    public float screenScaleRation = 1;

    /**
     * Drops any entry keyed by this device's IP, stores it under its ID (under its IP while it has
     * none), and republishes the sorted list. Already paired devices get their controller info
     * fetched right away with the stored token.
     */
    private void addMDNSDevice(MDNSDevice device) {
        if(device.getDeviceID()!= null){
            mDNSDevices.remove(device.getDeviceIP());
        }

        mDNSDevices.put(device.getDeviceID() == null ? device.getDeviceIP() : device.getDeviceID(), device);
        LinkedList<MDNSDevice> sorted = new LinkedList<>(mDNSDevices.values());
        Collections.sort(sorted, listComparator);
        adapter.submitList(sorted);
        // A paired device gets its controller info through a single fetch on the network thread.
        // Unlike the authorization path, this fetch is not retried.
        if (preferences.contains(device.getDeviceID())) {
            networkHandler.post(
                    ()->{
                        String token = preferences.getString(device.getDeviceID(), "");
                         String result = JalnerelOpenApi.getAllControllerInfo(device.getDeviceIP(), device.getDevicePort(), token);
                        AddControllerInfo(device, result, token);
                    }
            );
        }
    }

    public ControllerRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    public Map<String, PanelsLayout> getPairedLayouts() {
        return Collections.unmodifiableMap(pairedLayouts);
    }

    public void setPairedLayouts(Map<String, PanelsLayout> layouts) {
        pairedLayouts.clear();
        pairedLayouts.putAll(layouts);
    }

    /**
     * Runs on the network thread. If the device had no ID, the parsed serialNo, name and model
     * fill it in, the token is saved, and the entry is re-keyed from IP to ID. A layout is built
     * only the first time an ID is seen, so later calls do not replace it. The listener then gets
     * loadPanelsLayout and then onPanelsChanged, in that order, on the main thread. Any exception,
     * including a parse failure or a detached fragment, is printed and reported together with the
     * raw result.
     */
    private void AddControllerInfo(MDNSDevice mdnsRecord, String result, String token) {
        try {
            JSONObject json = new JSONObject(result);
            if (mdnsRecord.getDeviceID() == null) {
                mdnsRecord.setDeviceID(json.getString("serialNo"));
                mdnsRecord.setDeviceName(json.getString("name"));
                mdnsRecord.setDeviceModel(json.getString("model"));
                preferences
                        .edit()
                        .putString(mdnsRecord.getDeviceID(), token)
                        .apply();
                mDNSDevices.remove(mdnsRecord.getDeviceIP());

                mDNSDevices.put(mdnsRecord.getDeviceID(), mdnsRecord);

                uiHandler.post(() -> adapter.notifyDataSetChanged());
            }

            if (!pairedLayouts.containsKey(mdnsRecord.getDeviceID())) {
                JalnerelPanels panels = new JalnerelPanels(result, requireContext());
                PanelsLayout layout = new PanelsLayout(json, panels);

                // A new layout starts from the saved placement for this ID, or from the centred
                // default when none is saved.
                layout.setLayoutParameter(getLayoutParameter(mdnsRecord.getDeviceID()));

                pairedLayouts.put(mdnsRecord.getDeviceID(), layout);

                uiHandler.post(() -> {
                    controllerListListener.loadPanelsLayout(Collections.unmodifiableMap(pairedLayouts));
                });
                uiHandler.post(() -> {
                    controllerListListener.onPanelsChanged(Collections.unmodifiableMap(pairedLayouts));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

            ReportUtils.reportBugly("Add controller info error"+ result,ReportUtils.Type.Throwable,getActivity());

        }
    }


    /**
     * Also gives the adapter this listener and a press listener that forwards the pressed state to
     * the activity's isConnecting value.
     */
    public void setControllerListListener(ControllerListListener controllerListListener) {
        this.controllerListListener = controllerListListener;
        adapter.setListener(controllerListListener);
        adapter.setPressListener((pressed, view) -> ((MainActivity) getActivity()).isConnecting.postValue(pressed));
    }

    /**
     * The name is the device ID key. Its saved configuration is deleted too, so a later re-pair
     * starts at the default placement.
     */
    public void controllerRemoved(String name) {
        if (pairedLayouts.containsKey(name)) {
            configurationStore.removeConfiguration(DEFAULT_CONFIG_NAME, name);
            pairedLayouts.remove(name);
            adapter.clearSelection();
            uiHandler.post(() -> controllerListListener.onPanelsChanged(Collections.unmodifiableMap(pairedLayouts)));
        }
    }

    /**
     * Like the other layout edits below, this ignores unknown IDs and calls the listener
     * synchronously on the caller's thread with the live map. Edits stay in memory until
     * saveLayoutParameters runs, and discardLayoutChange restores the saved values.
     */
    public void moveLayout(String choosed, int viewX, int viewY) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            layout.moveLayout(viewX, viewY);
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    public void reverseLayoutX(String choosed) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            layout.reverseLayoutX();
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    public void reverseLayoutY(String choosed) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            layout.reverseLayoutY();
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    public void rotationLayout(String choosed, float viewRotation) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            layout.rotationLayout(viewRotation);
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    public void zoomLayout(String choosed, float zoom) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            // The zoom is applied together with the current screen scale factor.
            layout.zoomLayout(zoom, screenScaleRation);
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    public void setInvisibleLayout(String choosed, boolean isVisibility) {
        if (pairedLayouts.containsKey(choosed)) {
            PanelsLayout layout = pairedLayouts.get(choosed);
            // The flag is inverted: passing true hides the layout.
            layout.setVisible(!isVisibility);
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }

    /**
     * Resets the layout to its last saved parameter, or to the centred default when nothing has
     * been saved for this ID.
     */
    public void discardLayoutChange(String deviceID) {
        if(pairedLayouts.containsKey(deviceID)) {
            PanelsLayout layout = pairedLayouts.get(deviceID);
            layout.setLayoutParameter(getLayoutParameter(deviceID));
            controllerListListener.onPanelsChanged(pairedLayouts);
        }
    }


    /**
     * Collects the current parameter of every paired layout and stores them together under
     * DEFAULT_CONFIG_NAME.
     */
    public void saveLayoutParameters() {
        Map<String, PanelsLayout.PanelsLayoutParameter> parameters = new HashMap<>();
        for (Map.Entry<String, PanelsLayout> entry : pairedLayouts.entrySet()) {
            parameters.put(entry.getKey(), entry.getValue().getLayoutParameter());
        }
        configurationStore.saveConfigWithName(DEFAULT_CONFIG_NAME, parameters);
    }

    /**
     * Runs on the network thread. The arrays are index-aligned, so entry i of hosts, keys, ports,
     * functions and layout_strings all describe the same paired device. Each paired ID must also
     * be present in mDNSDevices. If any paired device has no stored token, the task returns before
     * saving status or starting the service.
     */
    public void startScreenMirror(int resultCode, Intent data, int screenWidth, int screenHeight) {


        ((MainActivity)getActivity()).steamingBtmText.postValue(getResources().getString(R.string.stop));

        networkHandler.post(
                () -> {
                    String[] hosts = new String[pairedLayouts.size()];
                    String[] keys = new String[pairedLayouts.size()];
                    int[] ports = new int[pairedLayouts.size()];
                    int[] functions = new int[pairedLayouts.size()];
                    String[] layout_strings = new String[pairedLayouts.size()];
                    // Keys are copied once so that every array uses the same device order.
                    List<String> controllerNames = new LinkedList<>(pairedLayouts.keySet());
                    List<DeviceSP> devices = new ArrayList<>();
                    for (int i = 0; i < pairedLayouts.size(); i++) {
                        String controllerName = controllerNames.get(i);
                        String ipAddress = this.mDNSDevices.get(controllerName).getDeviceIP();
                        int port = this.mDNSDevices.get(controllerName).getDevicePort();
                        String key = preferences.getString(controllerName, null);
                        layout_strings[i] = pairedLayouts.get(controllerName).toJSONObject().toString();
                        if (key == null) return;
                        // The controller info fetched here is stored in the DeviceSP together with
                        // the address, port, token and stream result.
                        String status = JalnerelOpenApi.getAllControllerInfo(ipAddress,port,key);
                        hosts[i] = ipAddress;
                        ports[i] = port;
                        keys[i] = key;
                        Integer function = JalnerelOpenApi.enableStreamControlMode(ipAddress, port, key, 2);
                        functions[i] = function;
                        devices.add(new DeviceSP(ipAddress, port, function, key,status));
                    }

                    // The status is saved before the service starts, so stopScreenMirror or a
                    // later onCreate can restore each device.
                    saveDevicesStatusToSP(devices);
                    if (getActivity() != null) {
                        SPUtils.put(getActivity(), LAST_TIME_IS_MIRRORING, true);}
                    if(getContext() != null) {
                        ScreenMirrorService.startActionStartMirror(getContext(), resultCode, data, hosts, keys, ports, functions, layout_strings, screenWidth, screenHeight);

                    }
                }
        );





    }

    /**
     * Variant in which the caller supplies index-aligned token and device lists. Layouts are
     * looked up by device name instead of ID, and no device status is saved.
     */
    public void startScreenMirrorForTest(
            int resultCode,
            Intent data,
            int screenWidth,
            int screenHeight,
            List<String> tokens,
            List<MDNSDevice> devices, FragmentActivity activity
    ){
        networkHandler.post(
                ()->{
                    String[] host = new String[devices.size()];
                    String[] keys = new String[devices.size()];
                    int[] function = new int[devices.size()];
                    int[] httpPorts = new int[devices.size()];
                    String[] layout_strings = new String[devices.size()];
                    for (int i = 0; i < devices.size(); i++) {
                        host[i] = devices.get(i).getDeviceIP();
                        httpPorts[i] = devices.get(i).getDevicePort();
                        function[i] = JalnerelOpenApi.enableStreamControlMode(
                                host[i],
                                httpPorts[i],
                                tokens.get(i),
                                2
                        );
                        layout_strings[i] = pairedLayouts.get(devices.get(i).getDeviceName()).toJSONObject().toString();
                        keys[i] = tokens.get(i);
                    }
                    ScreenMirrorService.startActionStartMirror(activity, resultCode, data, host, keys, httpPorts, function, layout_strings,screenWidth,screenHeight);

                }
        );
    }
    /**
     * Serializes the devices into the DEVICE_LAST_STATUS preferences file and sets the matching
     * SPUtils flag. Nothing happens when the fragment has no activity.
     */
    public void saveDevicesStatusToSP(List<DeviceSP> devices) {
        if(getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DEVICE_LAST_STATUS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_LAST_STATUS, Base64Utils.serialize(devices));
            editor.apply();
            editor.commit();
            SPUtils.put(getActivity(), DEVICE_LAST_STATUS, true);
        }
    }

    /**
     * For each saved device with a layout string, the saved state is read and the matching command
     * is posted to the network thread: setCCT for "ct", setHSV for "hs", and setScene followed by
     * brightness for "effect". Any other mode sends nothing. Every field is read before the
     * switch, so one missing field throws and stops the loop for the remaining devices. The saved
     * entry is removed afterwards in every case, so each save is restored at most once.
     */
    public void loadDeviceLastStatus(){
        if(getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(DEVICE_LAST_STATUS, Context.MODE_PRIVATE);
            String serialize = sharedPreferences.getString(DEVICE_LAST_STATUS, "");
            if (serialize.trim().length()>0) {
                // Deserialized with a Gson type token so that the list comes back typed as
                // DeviceSP elements.
                List<DeviceSP> deviceSPS = (List<DeviceSP>) Base64Utils.deserialize(serialize, new TypeToken<List<DeviceSP>>() {
                }.getType());
                try {

                    for (DeviceSP deviceSP : deviceSPS) {
                        if (deviceSP.getLayoutString() == null || "".equals(deviceSP.getLayoutString())) continue;
                        JSONObject controllerInfo = new JSONObject(deviceSP.getLayoutString());

                        JSONObject state = controllerInfo.getJSONObject("state");

                        String mode = state.getString("colorMode");

                        int brightness = state.getJSONObject("brightness").getInt("value");
                        int hueValue = state.getJSONObject("hue").getInt("value");
                        int satValue = state.getJSONObject("sat").getInt("value");
                        boolean onOff = state.getJSONObject("on").getBoolean("value");
                        String scene = controllerInfo.getJSONObject("effects").getString("select");
                        int ctValue = state.getJSONObject("ct").getInt("value");
                        switch (mode) {
                            case "ct":
                                networkHandler.post(
                                        () -> JalnerelOpenApi.setCCT(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), ctValue, brightness, onOff)
                                );
                                break;

                            case "hs":
                                networkHandler.post(
                                        () -> JalnerelOpenApi.setHSV(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), brightness, hueValue, satValue, onOff));
                                break;

                            case "effect":
                                networkHandler.post(
                                        () -> {
                                            String sceneName = JalnerelOpenApi.setScene(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), scene);
                                            // Brightness and power are applied only when setScene
                                            // returned a name or the scene name contains "*".
                                            if (sceneName != null || scene.contains("*")) {
                                                JalnerelOpenApi.setBrightness(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), brightness, onOff);
                                            }
                                        }
                                );
                                break;

                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }


            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(DEVICE_LAST_STATUS);
            editor.apply();
        }
    }


    private void checkLastTimeExit() {

        Boolean isLastTimeCrash = (Boolean)SPUtils.get(requireContext(), UncaughtHandle.LAST_TIME_CRASH,UncaughtHandle.IS_LAST_TIME_CRASH,false) ;

        if (isLastTimeCrash != null && isLastTimeCrash) {
            loadDeviceLastStatus();
        }else{
            SPUtils.clear(requireContext(),UncaughtHandle.LAST_TIME_CRASH);

            SPUtils.clear(requireContext(),DEVICE_LAST_STATUS);
        }
    }

    /**
     * Restores each device's saved state before stopping the service and cancelling the alarm,
     * then clears both flags.
     */
    public void stopScreenMirror(Context context) {
        if(getActivity() != null) {
            ((MainActivity) getActivity()).steamingBtmText.postValue(getResources().getString(R.string.start));
        }
        loadDeviceLastStatus();
        ScreenMirrorService.stopActionStartMirror(context);
        MirrorAlarmReceiver.cancelAlarm(context);
        if(getActivity() != null) {
            SPUtils.put(getActivity(), DEVICE_LAST_STATUS, false);
            SPUtils.put(getActivity(), LAST_TIME_IS_MIRRORING, false);
        }

    }

    /**
     * Affects default parameters created after this call and every later zoomLayout.
     */
    public void setScreenDimention(int screenWidth, int screenHeight, float screenScaleRation) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.screenScaleRation = screenScaleRation;
        Log.d(TAG, String.format(
                "setScreenDimention: screenHeight = %d screenWidth = %d screenScaleRation = %f",
                screenHeight,
                screenWidth,
                screenScaleRation
        ));
    }

    /**
     * Runs on the network thread, and the callback is invoked on that same thread. The port is
     * fixed at 16021. A token is requested once, with no retry. On success the token is stored
     * under the discovered ID, and the device is handed to addMDNSDevice on the main thread, where
     * the stored token triggers a controller-info fetch.
     */
    public void addNewDeviceWithIP(String ipAddress, AddNewDeviceWithIPCallback addNewDeviceWithIPCallback) {
        networkHandler.post(

                () -> {
                    MDNSDevice mdnsDevice = new MDNSDevice();
                    JalnerelOpenApi.Companion.Discovery info = JalnerelOpenApi.discoveryInfo(ipAddress);
                    if (info == null) {
                        addNewDeviceWithIPCallback.callback(false, getResources().getString(R.string.devices_not_found));
                        return;
                    }
                    mdnsDevice.setDeviceIP(ipAddress);
                    mdnsDevice.setDeviceID(info.getId());
                    mdnsDevice.setDeviceModel(info.getMd());
                    mdnsDevice.setDeviceName(info.getName());
                    mdnsDevice.setDevicePort(16021);
                    String token = JalnerelOpenApi.authorization(ipAddress, mdnsDevice.getDevicePort());
                    if (token != null) {
                        getActivity().getSharedPreferences(PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE)
                                .edit()
                                .putString(mdnsDevice.getDeviceID(), token)
                                .apply();

                        addNewDeviceWithIPCallback.callback(true, getResources().getString(R.string.done));
                        if (mDNSDevices.get(mdnsDevice.getDeviceName()) != null)
                            mDNSDevices.remove(mdnsDevice.getDeviceName());
                        uiHandler.post(() -> addMDNSDevice(mdnsDevice));
                    } else {
                        addNewDeviceWithIPCallback.callback(false, getResources().getString(R.string.permission_acept_not_dont));
                    }


                }
        );

    }

    public interface AddNewDeviceWithIPCallback {
        void callback(boolean status, String msg);
    }

    /**
     * Returns the live map rather than a copy, so callers see, and can make, changes.
     */
    public Map<String, MDNSDevice> getmDNSDevices() {
        return mDNSDevices;
    }

    /**
     * If the mirroring flag is still set, the run ended without stopScreenMirror. The stop is
     * reported and the flag reset so that it is reported only once.
     */
    private void checkLastTimeStatus(){
        if(getActivity() != null
                && (Boolean)SPUtils.get(getActivity(), LAST_TIME_IS_MIRRORING,false)) {
            try {
                ReportUtils.reportBugly(
                        "Mirror service stopped abnormally.",
                        ReportUtils.Type.MirrorServiceStopException,
                        getActivity()
                );

                SPUtils.put(getActivity(), LAST_TIME_IS_MIRRORING, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host. loadPanelsLayout and onPanelsChanged receive the paired layouts
     * keyed by device ID, and the same listener is also passed to the adapter.
     */
    public interface ControllerListListener {
        void loadPanelsLayout(Map<String, PanelsLayout> layouts);

        void onItemCheckedChanged(MDNSDevice record, boolean isChecked);

        void onPanelsChanged(Map<String, PanelsLayout> newLayouts);
    }

}
