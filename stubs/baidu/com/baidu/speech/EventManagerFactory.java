// Stand-in for the Baidu speech SDK's EventManagerFactory (outside service, not served by any registry).
// There is no microphone or cloud recogniser: a run says a phrase with say(...) (or the system property
// "baidu.asr.phrase"); the recogniser that gets "asr.stop" hands it to its listeners as the final result.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private static String heard;

    /** The phrase the next recognition hears. */
    public static synchronized void say(String phrase) {
        heard = phrase;
    }

    private static synchronized String takeHeard() {
        String p = heard != null ? heard : System.getProperty("baidu.asr.phrase");
        heard = null;
        return p;
    }

    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unknown event manager " + name);
        }
        return new Recognizer();
    }

    private static class Recognizer implements EventManager {
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean listening;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // The params, data, offset and length of every command are ignored, and nothing is
            // reported until asr.stop; the Baidu SDK also sends progress events such as asr.ready
            // and asr.exit, which never come from this stub.
            if ("asr.start".equals(name)) {
                listening = true;
            } else if ("asr.cancel".equals(name)) {
                listening = false;
            } else if ("asr.stop".equals(name) && listening) {
                listening = false;
                String phrase = takeHeard();
                if (phrase == null || phrase.isEmpty()) {
                    post("asr.finish", "{\"error\":7,\"desc\":\"No speech heard\"}");
                    return;
                }
                try {
                    JSONObject result = new JSONObject()
                            .put("results_recognition", new JSONArray().put(phrase))
                            .put("result_type", "final_result")
                            .put("best_result", phrase)
                            .put("error", 0);
                    post("asr.partial", result.toString());
                    post("asr.finish", "{\"error\":0}");
                } catch (JSONException e) {
                    post("asr.finish", "{\"error\":1,\"desc\":\"" + e.getMessage() + "\"}");
                }
            }
        }

        private void post(final String name, final String params) {
            main.post(() -> {
                for (EventListener l : listeners) {
                    l.onEvent(name, params, null, 0, 0);
                }
            });
        }
    }
}
