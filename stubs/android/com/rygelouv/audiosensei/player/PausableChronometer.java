// Stand-in for audiosensei (com.rygelouv.audiosensei, not served): a Chronometer that can pause and resume.
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {
    private long elapsed;

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        stop();
        elapsed = 0;
        setBase(SystemClock.elapsedRealtime());
    }

    public void pause() {
        stop();
        elapsed = SystemClock.elapsedRealtime() - getBase();
    }

    public void resume() {
        setBase(SystemClock.elapsedRealtime() - elapsed);
        start();
    }
}
