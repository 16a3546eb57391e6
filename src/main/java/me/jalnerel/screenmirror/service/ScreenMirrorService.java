/*
 * Runs screen mirroring as a foreground service and turns captured frames into panel colors sent
 * to one or more devices. Static helpers pack the projection grant, parallel per-device arrays and
 * capture size into extras, start the service and arm MirrorAlarmReceiver, which replays the same
 * start every 5 seconds. The first onStartCommand parses the layouts and starts ScreenMirror.
 * handleFrame then runs on the mirror thread, averages each panel's screen region and queues UDP
 * sends on a thread pool, with accepted frames at least 50 ms apart. onDestroy stops capture and
 * replays each device's saved state on a separate network looper thread.
 */
package me.jalnerel.screenmirror.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.jalnerel.plug.panel.JalnerelPanels;
import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.R;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI;
import me.jalnerel.screenmirror.model.DeviceSP;
import me.jalnerel.screenmirror.util.Base64Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenMirrorService extends Service implements ScreenMirror.MirrorFrameListener {

    private static final String TAG = "ScreenMirrorService";

    public static final String EXTRA_PARAM_STOP_MIRROR = "me.jalnerel.mirror.extra.STOP_MIRROR";
    private static final String EXTRA_PARAM_RESULT_CODE = "me.jalnerel.mirror.extra.RESULT_CODE";
    private static final String EXTRA_PARAM_RESULT_INTENT = "me.jalnerel.mirror.extra.RESULT_INTENT";

    private static final String EXTRA_PARAM_IP = "me.jalnerel.mirror.extra.IP";

    private static final String EXTRA_PARAM_UDP_PORT = "me.jalnerel.mirror.extra.UDP_PORT";
    private static final String EXTRA_PARAM_TCP_PORT = "me.jalnerel.mirror.extra.TCP_PORT";
    private static final String EXTRA_PARAM_LAYOUT = "me.jalnerel.mirror.extra.LAYOUT";
    private static final String EXTRA_PARAM_WIDTH = "me.jalnerel.mirror.extra.WIDTH";
    private static final String EXTRA_PARAM_HEIGHT = "me.jalnerel.mirror.extra.HEIGHT";
    private static final String EXTRA_PARAM_TOKEN = "me.jalnerel.mirror.extra.TOKEN";

    private static final int CORE_THREAD = 1;
    /**
     * Set only by the full startActionStartMirror overload and cleared in onDestroy; alarm replays
     * leave it alone.
     */
    private static boolean isServiceRunning = false;
    /**
     * Follows isServiceRunning for observers. postValue delivers the change later on the main
     * thread, so observers may see it after the start call has returned.
     */
    private static final MutableLiveData<Boolean> isServiceRunningLiveData = new MutableLiveData<>();

    private ScreenMirror mScreenMirror;

    private String[] ipAddresses;
    private String[] controllerTokens;

    private int[] mUDPPorts;
    private int[] mTCPPorts;
    /**
     * Handler of the network looper thread started in onCreate; volatile because onCreate spins
     * until that thread assigns it.
     */
    private volatile Handler mNetworkHandler;
    /**
     * Gate for the 50 ms frame throttle: cleared when a frame is taken and set again by a task on
     * the network thread.
     */
    private boolean frameRateControlFlag = false;

    /**
     * Frames delivered and frames sent since the last one-second log; logTask resets both.
     */
    private int frameCounter;
    private int sendOutFrames;
    /**
     * Main-thread handler, used only for the one-second rate log.
     */
    private Handler mHandler;


    /**
     * The arrays are parallel: layout i is sent to ipAddresses[i] on udpPort[i], so those two
     * arrays must be at least as long as layouts. When the service starts, resultCode and data go
     * to MediaProjectionManager.getMediaProjection.
     */
    public static void startActionStartMirror(Context context, int resultCode, Intent data, String[] ipAddresses, String[] controllerTokens, int[] tcpPort, int[] udpPort, String[] layouts, int width, int height) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PARAM_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_PARAM_RESULT_INTENT, data);
        intent.putExtra(EXTRA_PARAM_IP, ipAddresses);
        intent.putExtra(EXTRA_PARAM_UDP_PORT, udpPort);
        intent.putExtra(EXTRA_PARAM_TCP_PORT, tcpPort);
        intent.putExtra(EXTRA_PARAM_LAYOUT, layouts);
        intent.putExtra(EXTRA_PARAM_WIDTH, width);
        intent.putExtra(EXTRA_PARAM_HEIGHT, height);
        intent.putExtra(EXTRA_PARAM_TOKEN, controllerTokens);
        startActionStartMirror(context, intent);
        isServiceRunning = true;
        isServiceRunningLiveData.postValue(true);
    }

    public static void startActionStartMirror(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ScreenMirrorService.class);
        // Copies every extra, the grant included, so the alarm can replay exactly this start.
        serviceIntent.putExtras(intent);
        ContextCompat.startForegroundService(context, serviceIntent);
        // Re-arms the 5-second alarm on every start, including starts made by the alarm itself.
        MirrorAlarmReceiver.setAlarm(context, intent);
    }


    public static boolean isIsServiceRunning() {
        return isServiceRunning;
    }

    public static MutableLiveData<Boolean> isServiceRunningLiveData() {
        return isServiceRunningLiveData;
    }

    public static void stopActionStartMirror(Context context) {
        Intent intent = new Intent(context, ScreenMirrorService.class);
        context.stopService(intent);
        // Without this the pending alarm would start the service again within 5 seconds.
        MirrorAlarmReceiver.cancelAlarm(context);
    }


    /**
     * On API 26 and later a notification needs a channel, so the channel is created first if
     * missing; older versions use the builder without a channel.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelID, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelID, importance);
            return new NotificationCompat.Builder(context, channelID);
        } else {
            return new NotificationCompat.Builder(context);
        }
    }

    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String channelDescription = "Content";
        final NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            // Created only when absent, so an existing channel with this id keeps its current
            // settings.
            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(channelDescription);
                nm.createNotificationChannel(nChannel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One core thread. Threads above the core count end after 10 s idle, and the maximum is
        // raised in handleActionStartMirror. The queue is unbounded, so sends are queued rather
        // than rejected.
        networkThreadPool = new ThreadPoolExecutor(CORE_THREAD, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        multiLayouts = new LinkedList<>();

        // onCreate runs on the main thread, so this handler posts to the main looper.
        mHandler = new Handler(Looper.myLooper());

        new Thread(() -> {
            Looper.prepare();
            mNetworkHandler = new Handler(Looper.myLooper());
            Looper.loop();
        }).start();

        // wait until the network thread has set up its looper
        while (mNetworkHandler == null) {}

        // startForeground must be called soon after a startForegroundService launch, so it is done
        // here, before any start command arrives.
        NotificationCompat.Builder builder = getNotificationBuilder(this, "me.jalnerel.mirror.notification.CHANNEL_ID_FOREGROUND",NotificationManagerCompat.IMPORTANCE_LOW);
        builder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Jalnerel")
                .setContentTitle("Mirroring Screen");
        Notification notification = builder.build();
        startForeground(110, notification);

        // #show
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Re-posts the same id 110 notification that startForeground already shows.
        notificationManager.notify(110, notification);

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: Service");
        super.onDestroy();
        stopForeground(true);
        // Must run before the field is nulled. Nulling it also ends the rate log at its next tick.
        mScreenMirror.stopMirroring();
        mScreenMirror= null;
        // Mirroring overwrote the panels, so each device's saved state is sent back on the network
        // thread, which ends once those requests are sent. The send pool's thread ends when idle.
        loadDeviceLastStatus();
        mNetworkHandler.getLooper().quitSafely();
        // Lets the last core thread end after 10 s idle, once the queued sends have run.
        networkThreadPool.allowCoreThreadTimeOut(true);
        isServiceRunning = false;
        // setValue is allowed here because onDestroy runs on the main thread.
        isServiceRunningLiveData.setValue(isServiceRunning);
    }

    /**
     * Reads a serialized DeviceSP list under the key DEVICE_LAST_STATUS. A blank value restores
     * nothing. A device with a missing field is skipped; the devices after it are still restored.
     */
    public void loadDeviceLastStatus() {
        SharedPreferences deviceLastStatus = this.getSharedPreferences("DEVICE_LAST_STATUS", MODE_PRIVATE);
        String devicesJson = deviceLastStatus.getString("DEVICE_LAST_STATUS", "");
        if (devicesJson.trim().length() > 0) {
            List<DeviceSP> deviceSPLists = (List<DeviceSP>) Base64Utils.deserialize(devicesJson, new TypeToken<List<DeviceSP>>(){}.getType());
            Log.d(TAG, "loadDeviceLastStatus: " + new Gson().toJson(deviceSPLists));
            for (DeviceSP deviceSP : deviceSPLists) {
                try {
                    if (deviceSP.getLayoutString() != null && !"".equals(deviceSP.getLayoutString())) {
                        JSONObject layoutJson = new JSONObject(deviceSP.getLayoutString());
                        // Every field is read before the mode is chosen. A device in hs mode is
                        // therefore still skipped when, for example, its effects.select is
                        // missing.
                        JSONObject stateJson = layoutJson.getJSONObject("state");
                        String colorMode = stateJson.getString("colorMode");
                        int brightness = stateJson.getJSONObject("brightness").getInt("value");
                        int hue = stateJson.getJSONObject("hue").getInt("value");
                        int sat = stateJson.getJSONObject("sat").getInt("value");
                        boolean on = stateJson.getJSONObject("on").getBoolean("value");
                        String effectName = layoutJson.getJSONObject("effects").getString("select");
                        int ct = stateJson.getJSONObject("ct").getInt("value");
                        int rc;
                        // Maps the mode name to a code: effect 2, hs 1, ct 0, anything else -1.
                        // The -1 code matches no case below, so nothing is sent.
                        switch (colorMode) {
                            case "effect":
                                rc = 2;
                                break;
                            case "hs":
                                rc = 1;
                                break;
                            case "ct":
                                rc = 0;
                                break;
                            default:
                                rc = -1;
                                break;
                        }
                        switch (rc) {
                            case 2: /* effect */
                                // Each request is posted to the network thread, so restores run
                                // one after another in list order.
                                mNetworkHandler.post(() -> {
                                    // Brightness and power are applied only if the scene call
                                    // returned non-null or the effect name contains an asterisk.
                                    if (JalnerelOpenApi.setScene(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), effectName) != null || effectName.contains("*")) {
                                        JalnerelOpenApi.setBrightness(deviceSP.getIpAddr(), deviceSP.getHttpPort(),deviceSP.getToken(),brightness, on);
                                    }
                                });
                                break;
                            case 1: /* hs */
                                mNetworkHandler.post(() -> {
                                    // Example: a saved state with colorMode hs, brightness 80, hue
                                    // 120, sat 50 and on true sends setHSV with exactly those
                                    // values.
                                    JalnerelOpenApi.setHSV(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), brightness,hue,sat, on);
                                });
                                break;
                            case 0: /* ct */
                                mNetworkHandler.post(() -> {
                                    JalnerelOpenApi.setCCT(deviceSP.getIpAddr(), deviceSP.getHttpPort(), deviceSP.getToken(), ct, brightness, on);
                                });
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Missing numbers default to 0, so a start without size extras asks for a 0 by 0 capture.
        int resultCode = intent.getIntExtra(EXTRA_PARAM_RESULT_CODE, 0);
        Intent data = intent.getParcelableExtra(EXTRA_PARAM_RESULT_INTENT);
        String[] ipAddresses = intent.getStringArrayExtra(EXTRA_PARAM_IP);
        String[] controllerToken = intent.getStringArrayExtra(EXTRA_PARAM_TOKEN);
        int[] udpPorts = intent.getIntArrayExtra(EXTRA_PARAM_UDP_PORT);
        int[] tcpPorts = intent.getIntArrayExtra(EXTRA_PARAM_TCP_PORT);
        String[] layouts = intent.getStringArrayExtra(EXTRA_PARAM_LAYOUT);
        int width = intent.getIntExtra(EXTRA_PARAM_WIDTH, 0);
        int height = intent.getIntExtra(EXTRA_PARAM_HEIGHT, 0);
        handleActionStartMirror(resultCode, data, ipAddresses,controllerToken, tcpPorts, udpPorts, layouts, width, height);
        // The system won't recreate the service after killing it; the alarm cycle is what starts
        // it again.
        return START_NOT_STICKY;
    }

    private void handleActionStartMirror(int resultCode, Intent data, String[] ipAddresses, String[] controllerTokens, int[] tcpPorts, int[] udpPorts, String[] layouts, int width, int height) {
        Log.d(TAG, "handleActionStartMirror: Start " + mScreenMirror );
        // Only the first start does anything. The alarm's replays every 5 seconds arrive with a
        // mirror already running and change nothing, even if their extras differ.
        if(mScreenMirror == null) {
            // Example: 3 layouts give a maximum of 3 threads; 0 or 1 layout gives 2.
            networkThreadPool.setMaximumPoolSize(layouts.length <= 1 ? 2 : layouts.length);
            this.ipAddresses = ipAddresses;
            this.mUDPPorts = udpPorts;
            this.mTCPPorts = tcpPorts;
            this.controllerTokens = controllerTokens;
            try {
                // A layout that is not valid JSON aborts the start with a RuntimeException before
                // the projection is requested.
                for (int i = 0; i < layouts.length; i++) {
                    String layoutString = layouts[i];
                    multiLayouts.add(new JalnerelOpenAPI.PanelsLayout(new JSONObject(layoutString), new JalnerelPanels(layoutString, this)));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            Log.d(TAG, "Start Mirror...");
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // This service is the frame listener, so handleFrame runs on the ScreenMirror thread.
            mScreenMirror = new ScreenMirror(getApplicationContext(), projectionManager.getMediaProjection(resultCode, data), this, width,height);
            mScreenMirror.startMirroring();

            // handleFrame ignores frames until this is set.
            frameRateControlFlag = true;

            // Runs on the main thread every second while a mirror exists. Example: if 60 frames
            // arrived and 18 were sent in the last second, it logs 60 and 18 and starts both
            // counts again from 0.
            Runnable logTask = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Frame rate is " + frameCounter + " Send rate is " + sendOutFrames);
                    frameCounter = 0;
                    sendOutFrames = 0;
                    if (mScreenMirror != null) {
                        mHandler.postDelayed(this, 1000);
                    } else {
                        Log.i(TAG, "Frame rate count stop");
                    }
                }
            };
            mHandler.postDelayed(logTask, 1000);
        }
     }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // ScreenMirrorService does not provide binding, so return null.
        return null;
    }

    private ThreadPoolExecutor networkThreadPool;
    private List<JalnerelOpenAPI.PanelsLayout> multiLayouts;
    private int[] pixelBuffer;

    /**
     * Called on the ScreenMirror thread for every captured frame. The caller reuses the bitmap, so
     * all pixel reads happen before this returns.
     */
    @Override
    public void handleFrame(Bitmap bitmap) {
        frameCounter++;
        if (frameRateControlFlag) {
            frameRateControlFlag = false;
            // Re-arms the gate 50 ms from now on the network thread; frames arriving in between
            // are counted but not processed. Example: with a frame every 16 ms, the frames at 0 ms
            // and at 64 ms are processed.
            mNetworkHandler.postAtTime(() -> {
                frameRateControlFlag = true;
            }, SystemClock.uptimeMillis() + 50);
            for (int i = 0; i < multiLayouts.size(); i++) {
                JalnerelOpenAPI.PanelsLayout panelsLayout = multiLayouts.get(i);
                List<JalnerelOpenAPI.ColorFramePanel> colorFramePanelList = panelsLayout.getPanels();
                for (JalnerelOpenAPI.ColorFramePanel panel : colorFramePanelList) {
                    int[] ranges = panel.getPixelRange();
                   // Allocated once, with room for the whole bitmap. getPixels below writes the
                   // region's rows a bitmap width apart, starting at index 0.
                   if (pixelBuffer==null) pixelBuffer = new int[bitmap.getWidth()*bitmap.getHeight()];
                    // The divisor is ranges[4] squared, not the region's width times height. A
                    // zero ranges[4] throws ArithmeticException at the division.
                    int totalPixels = ranges[4] * ranges[4];
                    // Copies the region that starts at x ranges[0] and y ranges[1] and is
                    // ranges[2] wide and ranges[3] tall.
                    bitmap.getPixels(pixelBuffer, 0, bitmap.getWidth(), ranges[0], ranges[1], ranges[2], ranges[3]);
                    int sumR = 0, sumG = 0, sumB = 0;

                    // Walks the region in one loop. When col reaches the width, row advances and
                    // col is set to -1, so the increment brings it to 0. Example: a 2 by 2 region
                    // visits (0,0), (0,1), (1,0), (1,1), and row 2 then ends the loop.
                    for (int row = 0,col = 0; row<ranges[3];) {
                        if (col < ranges[2]) {
                            sumR += Color.red(pixelBuffer[row*bitmap.getWidth()+col]);
                            sumG += Color.green(pixelBuffer[row*bitmap.getWidth()+col]);
                            sumB += Color.blue(pixelBuffer[row*bitmap.getWidth()+col]);
                        } else {
                            row++;
                            col=-1;
                        }
                        col++;
                    }
                    int colorR = sumR / totalPixels;
                    int colorG = sumG / totalPixels;
                    int colorB = sumB / totalPixels;
                    // Only the low 8 bits of each average are kept.
                    panel.setColorB(colorB & 0xff);
                    panel.setColorG(colorG & 0xff);
                    panel.setColorR(colorR & 0xff);
                    panel.setTransTime(1);
                }
            }

            // Colors for every layout are computed before any send is queued. Each send carries
            // layout i's panels to ipAddresses[i] on mUDPPorts[i].
            for (int i = 0; i < multiLayouts.size(); i++) {
                JalnerelOpenAPI.PanelsLayout panelsLayout = multiLayouts.get(i);
                String ipAddr = ipAddresses[i];
                int port = mUDPPorts[i];
                networkThreadPool.execute(() -> {
                    JalnerelOpenAPI.sendColorStream(panelsLayout.getPanels(), 2, ipAddr, port);
                });
            }
            // Counts processed frames whether or not their queued sends have run yet.
            sendOutFrames++;
        }
    }
}
