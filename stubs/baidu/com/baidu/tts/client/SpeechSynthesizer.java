// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (outside service, not served by any registry).
// There is no voice engine: each text it is asked to say is kept in getSpoken() (in order) and the
// listener gets the synthesis/playback callbacks, or onError when not initialised or the text is empty.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";

    private static SpeechSynthesizer instance;
    private final List<String> spoken = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private Context context;
    private String appId;
    private TtsMode mode;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return apiKey == null || secretKey == null ? -1 : 0;
    }

    public int setParam(String key, String value) {
        // Never read, so speaker, volume, speed and pitch change nothing.
        params.put(key, value);
        return 0;
    }

    /**
     * Unlike the Baidu SDK, no key is ever authorised; a context and app id are enough.
     */
    public int initTts(TtsMode ttsMode) {
        if (context == null || appId == null) {
            return -1;
        }
        mode = ttsMode;
        return 0;
    }

    public int speak(String text) {
        String id = String.valueOf(utterance++);
        if (mode == null) {
            return error(id, -1, "synthesizer not initialised");
        }
        if (text == null || text.isEmpty()) {
            return error(id, -2, "empty text");
        }
        spoken.add(text);
        // Callbacks run at once on the caller's thread, with empty audio; the Baidu SDK
        // synthesises and plays in the background.
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeDataArrived(id, new byte[0], text.length(), 0);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            listener.onSpeechProgressChanged(id, text.length());
            listener.onSpeechFinish(id);
        }
        return 0;
    }

    /** Texts said so far, oldest first. */
    public List<String> getSpoken() {
        return spoken;
    }

    public int release() {
        mode = null;
        listener = null;
        return 0;
    }

    private int error(String id, int code, String description) {
        if (listener != null) {
            listener.onError(id, new SpeechError(code, description));
        }
        return code;
    }
}
