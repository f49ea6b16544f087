// Stand-in for CameraView 1.x (CameraUtils): decodes a captured JPEG into a Bitmap.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static void decodeBitmap(byte[] source, BitmapCallback callback) {
        callback.onBitmapReady(BitmapFactory.decodeByteArray(source, 0, source.length));
    }
}
