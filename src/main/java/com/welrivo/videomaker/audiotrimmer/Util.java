package com.welrivo.videomaker.audiotrimmer;

public class Util {

    /** Returns the index of the frame at the given time, rounded to the nearest frame. */
    public static int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }
}
