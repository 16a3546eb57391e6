// Stand-in for the system's screen-capture grant and the screen it captures (the host's part, which
// Robolectric lacks): the projection token that the consent screen hands back in its result Intent,
// and the display service that copies the screen into the Surface of each virtual display created
// with that token. A plain in-process object, not a rebuilt system service:
//   ScreenCaptureStandIn grant = new ScreenCaptureStandIn();
//   shadowOf(activity).receiveResult(captureIntent, Activity.RESULT_OK, grant.resultData());
//   ... grant.show(screenBitmap);   // each capture gets a frame of this screen image
// Frames need Robolectric's NATIVE graphics mode and @Config(shadows = ScreenCaptureStandIn.LatestImage.class).
package stubs;

import android.app.AppCompatCallbacks;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IDisplayManager;
import android.hardware.display.VirtualDisplayConfig;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.RemoteException;
import android.view.Surface;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;

public class ScreenCaptureStandIn extends IMediaProjection.Stub {
    private final List<Surface> surfaces = new CopyOnWriteArrayList<>();
    private final List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean started, stopped, watching;

    /** The data of the consent result (with RESULT_OK); the display service starts watching for captures. */
    public Intent resultData() {
        // As the system does for an app that targets an SDK before 34, the rule that a projection
        // needs a callback before its virtual display (change 269849258) is off; Robolectric has it on.
        AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
        watchVirtualDisplays();
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, asBinder());
    }

    /** Copies the screen image, scaled, into each live capture made with this grant; returns how many. */
    public int show(Bitmap screen) {
        int n = 0;
        for (Surface s : surfaces) {
            if (stopped || !s.isValid()) continue;
            Canvas c = s.lockHardwareCanvas(); // Robolectric's lockCanvas gives a 0x0 canvas
            c.drawBitmap(screen, null, new Rect(0, 0, c.getWidth(), c.getHeight()), null);
            s.unlockCanvasAndPost(c);
            n++;
        }
        return n;
    }

    /** True once the app has turned the grant into a MediaProjection. */
    public boolean isStarted() { return started; }

    /** The display service: keeps the Surface of each virtual display created with this token. */
    private synchronized void watchVirtualDisplays() {
        if (watching) return;
        try {
            DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
            Field field = DisplayManagerGlobal.class.getDeclaredField("mDm");
            field.setAccessible(true);
            IDisplayManager dm = (IDisplayManager) field.get(global);
            field.set(global, Proxy.newProxyInstance(IDisplayManager.class.getClassLoader(),
                    new Class<?>[]{IDisplayManager.class}, new Watch(dm)));
            watching = true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Watch implements java.lang.reflect.InvocationHandler {
        private final IDisplayManager dm;
        Watch(IDisplayManager dm) { this.dm = dm; }

        @Override public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
            if (m.getName().equals("createVirtualDisplay") && args[0] instanceof VirtualDisplayConfig
                    && args[2] == ScreenCaptureStandIn.this && ((VirtualDisplayConfig) args[0]).getSurface() != null) {
                surfaces.add(((VirtualDisplayConfig) args[0]).getSurface());
            }
            try {
                return m.invoke(dm, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * A device's buffer queue answers "no buffer" once the newest frame is taken; Robolectric's
     * host queue hands out a buffer on every acquire, so ImageReader.acquireLatestImage would loop
     * for ever. With frames coming one at a time the next image is the latest.
     */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class LatestImage extends ShadowNativeImageReader {
        @RealObject private ImageReader reader;

        @Implementation protected Image acquireLatestImage() { return reader.acquireNextImage(); }
    }

    // IMediaProjection, as the system's projection token answers it.
    @Override public void start(IMediaProjectionCallback callback) { callbacks.add(callback); started = true; }
    @Override public void stop() throws RemoteException {
        stopped = true;
        for (IMediaProjectionCallback c : callbacks) c.onStop();
    }
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { callbacks.add(callback); }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { callbacks.remove(callback); }
    @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
    @Override public void setTaskId(int taskId) { }
    @Override public boolean isValid() { return !stopped; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
