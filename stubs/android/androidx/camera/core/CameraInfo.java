// Stand-in for CameraX's CameraInfo (androidx.camera:camera-core).
package androidx.camera.core;

public interface CameraInfo {
    boolean hasFlashUnit();
}
