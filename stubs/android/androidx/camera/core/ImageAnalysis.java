// Stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core): while bound to the camera stand-in,
// hands the analyzer one frame at a time (see FrameSource) on the analyzer's executor, the next frame
// 100 ms after the previous one is closed.
package androidx.camera.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = this::deliver;
    private Executor executor;
    private Analyzer analyzer;
    private boolean scheduled, open;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        schedule();
    }

    @Override
    void onAttach() {
        handler.removeCallbacks(deliver);
        scheduled = false;
        schedule();
    }

    private void schedule() {
        if (camera == null || analyzer == null || scheduled || open) return;
        scheduled = true;
        handler.postDelayed(deliver, 100);
    }

    private void deliver() {
        scheduled = false;
        if (camera == null || analyzer == null) return;
        ImageProxy frame;
        try {
            frame = FrameSource.proxy(FrameSource.yuv(), null, () -> handler.post(() -> {
                open = false;
                schedule();
            }));
        } catch (RuntimeException e) {
            Log.w("ImageAnalysis", "no frame: " + e.getMessage());
            schedule();
            return;
        }
        open = true;
        Analyzer target = analyzer;
        executor.execute(() -> target.analyze(frame));
    }

    public static final class Builder {
        /**
         * The backpressure strategy and the target resolution are ignored in this stub, unlike
         * CameraX, where they configure the use case. Frames have the size that FrameSource gives.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
