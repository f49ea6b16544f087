// Stand-in for CameraView 1.x (Facing): which camera to use.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
