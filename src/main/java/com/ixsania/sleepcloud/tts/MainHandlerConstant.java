package com.ixsania.sleepcloud.tts;

/**
 * Marker for the TTS message receivers; no constant is read by the app.
 */
public interface MainHandlerConstant {
}
