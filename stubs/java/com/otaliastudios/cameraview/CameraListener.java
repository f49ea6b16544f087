// Stand-in for CameraView 1.x (CameraListener): receives the JPEG of each captured picture.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }
}
