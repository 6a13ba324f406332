package com.ixsania.sleepcloud.tts;

/**
 * Only a parameter type of ShowVoiceDialog.showVoiceDialog, which is always given null.
 */
public class NonBlockSyntherizer {
}
