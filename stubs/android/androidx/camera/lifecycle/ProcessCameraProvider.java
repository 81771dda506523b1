// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle): the camera is a device;
// this one sees what FrameSource gives (an image file named by the system property "camera.frame", a
// plain frame when none). Binding starts the use cases; unbinding, or the owner's destruction, stops them.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FrameSource;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        String file = System.getProperty(FrameSource.SETTING);
        if (file != null && !new File(file).isFile())
            return Futures.immediateFailedFuture(new IllegalStateException("No camera: " + file + " not found"));
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        boolean back = selector.getLensFacing() == CameraSelector.LENS_FACING_BACK;
        CameraInfo info = () -> back;
        // hasFlashUnit is true only for the back lens, and enableTorch does nothing and completes
        // at once. CameraX instead reports the device's flash and switches the torch.
        CameraControl control = torch -> Futures.immediateFuture(null);
        Camera camera = new Camera() {
            @Override public CameraInfo getCameraInfo() { return info; }
            @Override public CameraControl getCameraControl() { return control; }
        };
        List<UseCase> mine = Arrays.asList(useCases);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) unbind(mine);
        });
        for (UseCase useCase : mine) {
            useCase.attach(camera);
            if (!bound.contains(useCase)) bound.add(useCase);
        }
        return camera;
    }

    private void unbind(List<UseCase> useCases) {
        for (UseCase useCase : useCases) useCase.attach(null);
        bound.removeAll(useCases);
    }

    public void unbindAll() {
        unbind(new ArrayList<>(bound));
    }
}
