/*
 * Holds one lazily created wrapper around the SDK's SpeechSynthesizer singleton: initTts
 * configures it and starts it in online mode, speak sends it text, and release frees it.
 */
package com.ixsania.sleepcloud.tts;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import zzw.library.App;

/**
 * One shared online synthesizer; MessageListener receives its callbacks.
 */
public class TtsUtils {

    private static TtsUtils instance;
    private String appId = "YOUR_APP_ID";
    private String appKey = "YOUR_APP_KEY";
    private String secretKey = "YOUR_SECRET_KEY";

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized TtsUtils get() {
        if (instance == null) {
            instance = new TtsUtils();
        }
        return instance;
    }

    /**
     * Configures the shared engine before starting it: the application context keeps no activity
     * referenced, MessageListener gets its callbacks, and speaker, volume, speed and pitch are
     * passed as strings.
     */
    public void initTts() {
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(App.getAppInstance());
        synthesizer.setSpeechSynthesizerListener(new MessageListener());
        synthesizer.setAppId(appId);
        synthesizer.setApiKey(appKey, secretKey);
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "4");
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        synthesizer.initTts(TtsMode.ONLINE);
    }

    public void speak(String text) {
        SpeechSynthesizer.getInstance().speak(text);
    }

    public void release() {
        SpeechSynthesizer.getInstance().release();
    }
}
