/*
 * Plain stand-in for BASS, the native audio library (a device), which no registry serves: only the
 * members that the app calls. It opens a stream's URL to check that it can be played and keeps each
 * channel's state as the library reports it; it makes no sound.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class BASS {
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;

    private static final Map<Integer, Integer> channels = new HashMap<>();
    private static int lastHandle, error;

    /** Returns the new stream's handle, or 0 when its URL can't be opened. */
    public static int BASS_StreamCreateURL(String url) {
        // The library's call also takes an offset, flags, a callback and user data, and fails
        // before BASS_Init; this one takes only the URL.
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.getInputStream().close();
        } catch (IOException e) {
            synchronized (BASS.class) {
                error = BASS_ERROR_FILEOPEN;
            }
            return 0;
        }
        synchronized (BASS.class) {
            channels.put(++lastHandle, BASS_ACTIVE_STOPPED);
            error = 0;
            return lastHandle;
        }
    }

    public static synchronized boolean BASS_ChannelPlay(int handle) {
        return setState(handle, BASS_ACTIVE_PLAYING);
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        return setState(handle, BASS_ACTIVE_PAUSED);
    }

    public static synchronized boolean BASS_ChannelStop(int handle) {
        return setState(handle, BASS_ACTIVE_STOPPED);
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Integer state = channels.get(handle);
        return state == null ? BASS_ACTIVE_STOPPED : state;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        return channels.remove(handle) != null;
    }

    /** Frees every channel. */
    public static synchronized boolean BASS_Free() {
        channels.clear();
        return true;
    }

    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    private static boolean setState(int handle, int state) {
        if (!channels.containsKey(handle)) {
            error = BASS_ERROR_HANDLE;
            return false;
        }
        channels.put(handle, state);
        error = 0;
        return true;
    }
}
