// Stand-in for the slide-to-confirm control ng.max.slideview.SlideView (library not served): a SeekBar under
// a label; sliding the thumb to the end completes the slide, calls the listener and snaps back.
package ng.max.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SlideView extends RelativeLayout {
    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    private final TextView label;
    private OnSlideCompleteListener listener;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SeekBar bar = new SeekBar(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(label, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == seekBar.getMax()) {
                    seekBar.setProgress(0);
                    if (listener != null) listener.onSlideComplete(SlideView.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(0);
            }
        });
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }
}
