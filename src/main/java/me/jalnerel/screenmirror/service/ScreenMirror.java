/*
 * Captures a MediaProjection's screen into an ImageReader through a virtual display and hands each
 * frame on as a Bitmap. The constructor starts a private looper thread and spins until its handler
 * exists; display, image and stop callbacks then all run on that thread. Call startMirroring once
 * after construction. stopMirroring asks the projection to stop, and the stop callback then
 * releases the display and reader and ends the thread.
 */
package me.jalnerel.screenmirror.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import me.jalnerel.screenmirror.util.ImageUtils;

public class ScreenMirror {

    private static final String TAG = "ScreenMirror";
    public interface MirrorFrameListener{
        void handleFrame(Bitmap frame);
    }


    private Bitmap frameBitmap = null;

    private final int mWidth;
    private final int mHeight;
    /**
     * Static, so creating a new instance replaces the projection that every instance uses.
     */
    private static MediaProjection sMediaProjection;
    private volatile Handler mHandler;
    private final MirrorFrameListener mMirrorFrameListener;
    private ImageReader mImageReader;
    private VirtualDisplay mVirtualDisplay;

    public ScreenMirror(Context context, MediaProjection mediaProjection, MirrorFrameListener listener, int width , int height) {
        sMediaProjection = mediaProjection;
        mMirrorFrameListener = listener;
        mWidth = width;
        mHeight = height;
        // Looper thread that owns the virtual display callbacks, image delivery and projection
        // stop handling. All of these run serially on it. It ends once the projection's stop is
        // handled.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());
                Looper.loop();
            }
        }.start();

        // wait until the handler thread has set up its looper
        while (mHandler == null) {
        }
    }

    public void startMirroring() {
        // Holds up to two images; each is closed right after conversion, which frees its slot for
        // the next frame.
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        // Density 1; the display has the reader's size, so each frame is mWidth by mHeight pixels.
        mVirtualDisplay = sMediaProjection.createVirtualDisplay("Mirror", mWidth, mHeight,
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                mImageReader.getSurface(), null, mHandler);

        mImageReader.setOnImageAvailableListener((reader) -> {
            // acquireLatestImage drops older queued images, so under load only the newest frame is
            // converted; it returns null when no image is ready.
            try (Image image = reader.acquireLatestImage()) {
                if (image != null) {
                    // The first frame allocates the bitmap and later frames are written into it,
                    // with the second call's return ignored. The listener therefore gets the same
                    // object every time and must use its pixels before returning.
                    if (frameBitmap == null) {
                        frameBitmap = ImageUtils.image_2_bitmap(image, Bitmap.Config.ARGB_8888, null);
                    } else {
                        ImageUtils.image_2_bitmap(image, Bitmap.Config.ARGB_8888, frameBitmap);
                    }
                    if (mMirrorFrameListener != null) {
                        mMirrorFrameListener.handleFrame(frameBitmap);
                    }
                }
            }
        }, mHandler);
        sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
    }


    public void stopMirroring() {
        Log.d(TAG, "stopMirroring: ");
        // Stopping goes through the projection, so cleanup happens in MediaProjectionStopCallback,
        // the same path taken when the system ends the projection.
        mHandler.post(() -> {if (sMediaProjection != null) {sMediaProjection.stop();} });
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Release and listener removal run on the mirror thread, after any frame already
            // queued there; then the mirror thread ends.
            mHandler.post(() -> {
                if (mVirtualDisplay != null)
                    mVirtualDisplay.release();
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mImageReader.close();
                }
                sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                mHandler.getLooper().quitSafely();
            });
        }
    }



}
