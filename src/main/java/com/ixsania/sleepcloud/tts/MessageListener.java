/*
 * Receives speech synthesis and playback callbacks from the Baidu TTS client and turns each into a
 * log line carrying the utterance id. Errors go to Log.e and the other messages to Log.i.
 * Synthesis progress is logged directly, while playback progress is ignored.
 */
package com.ixsania.sleepcloud.tts;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class MessageListener implements SpeechSynthesizerListener, MainHandlerConstant {

    private static final String TAG = "MessageListener";

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    /**
     * Not part of the listener interface; the four-argument callback forwards here, dropping the
     * engine type, and the audio bytes are not used.
     */
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        Log.i(TAG, "合成进度回调, progress：" + progress + ";序列号:" + utteranceId);

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        onSynthesizeDataArrived(utteranceId, audioData, progress);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }


    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);
    }


    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // The error's description and code are built into the message before it is logged as an
        // error.
        sendErrorMessage("错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + utteranceId);
    }

    private void sendErrorMessage(String message) {
        sendMessage(message, true);
    }

    private void sendMessage(String message) {
        sendMessage(message, false);
    }

    /**
     * Both private helpers end here; it is protected, so a subclass may override it, and isError
     * picks Log.e or Log.i.
     */
    protected void sendMessage(String message, boolean isError) {

        if (isError) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
