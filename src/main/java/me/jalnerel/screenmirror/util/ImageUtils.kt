package me.jalnerel.screenmirror.util

import android.graphics.Bitmap
import android.media.Image

class ImageUtils {
    companion object {
        /**
         * Copies an RGBA_8888 image into a bitmap of the image's size. The row padding of the
         * plane is cut off. A given bitmap is refilled and returned; null makes a new one.
         */
        @JvmStatic
        fun image_2_bitmap(image: Image, config: Bitmap.Config, bitmap: Bitmap?): Bitmap {
            val plane = image.planes[0]
            val pixelStride = plane.pixelStride
            val rowPadding = plane.rowStride - pixelStride * image.width
            val padded = Bitmap.createBitmap(image.width + rowPadding / pixelStride, image.height, config)
            plane.buffer.rewind()
            padded.copyPixelsFromBuffer(plane.buffer)
            val result = bitmap ?: Bitmap.createBitmap(image.width, image.height, config)
            val pixels = IntArray(image.width * image.height)
            padded.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
            result.setPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
            padded.recycle()
            return result
        }
    }
}
