// Stand-in for CameraX's UseCase (androidx.camera:camera-core): a use case is bound to the camera stand-in
// by ProcessCameraProvider (attach with the Camera, attach(null) to unbind).
package androidx.camera.core;

public abstract class UseCase {
    Camera camera;

    public void attach(Camera camera) {
        this.camera = camera;
        onAttach();
    }

    void onAttach() {
    }
}
