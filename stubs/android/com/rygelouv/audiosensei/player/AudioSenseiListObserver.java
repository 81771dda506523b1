// Stand-in for audiosensei (com.rygelouv.audiosensei, not served): releases the players of a screen when
// its lifecycle is destroyed.
package com.rygelouv.audiosensei.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AudioSenseiListObserver implements LifecycleEventObserver {
    private static final AudioSenseiListObserver instance = new AudioSenseiListObserver();
    private final Set<AudioSenseiPlayerView> players = new HashSet<>();

    public static AudioSenseiListObserver getInstance() {
        return instance;
    }

    public void observeList(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    void add(AudioSenseiPlayerView player) {
        players.add(player);
    }

    void remove(AudioSenseiPlayerView player) {
        players.remove(player);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) return;
        source.getLifecycle().removeObserver(this);
        for (AudioSenseiPlayerView player : new ArrayList<>(players)) player.release();
    }
}
