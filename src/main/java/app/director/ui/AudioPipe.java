package app.director.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import app.account.TaskRunner;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The host's speech recognizer, listening again after every result until stopped. While the
 * mixer holds the microphone (useOwnMic answers false) the recognizer is fed the mixer's mono
 * 48 kHz samples through a pipe: write() queues them and TaskRunner mode 27 pumps them into it.
 * Heard text goes to onText (text, final), problems to onStatus.
 */
public final class AudioPipe implements RecognitionListener {
    public final Activity activity;
    public final String language;
    public final Function0 useOwnMic;
    public final Function2 onText;
    public final Function1 onStatus;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Frames waiting for the pump; at most 64 (about 1.4 s), newer ones are dropped when full. */
    public final LinkedBlockingQueue pcmQueue = new LinkedBlockingQueue(64);
    public volatile boolean recognizerIsRunning;
    public boolean stopped;
    public SpeechRecognizer recognizer;
    public Thread pumpThread;

    public AudioPipe(Activity activity, String language, Function0 useOwnMic, Function2 onText, Function1 onStatus) {
        this.activity = activity;
        this.language = language;
        this.useOwnMic = useOwnMic;
        this.onText = onText;
        this.onStatus = onStatus;
    }

    /**
     * Starts (or restarts) one listening pass. Main thread only. Callers stop a running pipe by
     * clearing recognizerIsRunning and posting this: a pipe whose flag was cleared is released.
     */
    public final void start() {
        if (this.stopped) {
            return;
        }
        if (this.recognizer != null && !this.recognizerIsRunning) {
            stop();
            return;
        }
        this.recognizerIsRunning = true;
        if (this.recognizer == null) {
            if (!SpeechRecognizer.isRecognitionAvailable(this.activity)) {
                this.recognizerIsRunning = false;
                this.onStatus.invoke("Speech recognition is not available");
                return;
            }
            this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.activity);
            this.recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, this.language);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        ParcelFileDescriptor readSide = null;
        // The audio source extras exist from API 33; older hosts listen on their own microphone.
        if (!((Boolean) this.useOwnMic.invoke()) && Build.VERSION.SDK_INT >= 33) {
            try {
                ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
                readSide = pipe[0];
                stopPump();
                this.pcmQueue.clear();
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, readSide);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 48000);
                Thread pump = new Thread(new TaskRunner(this, new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]), 27), "gc-speech");
                pump.setDaemon(true);
                this.pumpThread = pump;
                pump.start();
            } catch (Exception e) {
                Log.w("FenviRia", "speech pipe: " + e.getMessage());
            }
        }
        this.recognizer.startListening(intent);
        if (readSide != null) {
            // The recognizer holds its own copy of the descriptor.
            try {
                readSide.close();
            } catch (Exception e) {
            }
        }
    }

    /** Stops listening for good and releases the recognizer. Main thread only. */
    public final void stop() {
        this.stopped = true;
        this.recognizerIsRunning = false;
        stopPump();
        SpeechRecognizer rec = this.recognizer;
        this.recognizer = null;
        if (rec != null) {
            try {
                rec.cancel();
                rec.destroy();
            } catch (Exception e) {
            }
        }
    }

    public final void stopPump() {
        Thread pump = this.pumpThread;
        this.pumpThread = null;
        if (pump != null) {
            pump.interrupt();
        }
        this.pcmQueue.clear();
    }

    /** Queues one frame of mono samples for the recognizer; dropped while no pipe is open. */
    public final void write(short[] pcm) {
        if (this.recognizerIsRunning && this.pumpThread != null) {
            this.pcmQueue.offer(pcm.clone());
        }
    }

    public final void listenAgain(long delayMs) {
        if (this.recognizerIsRunning) {
            this.mainHandler.postDelayed(new DeferredCallTask(this, 0), delayMs);
        }
    }

    @Override
    public final void onResults(Bundle results) {
        ArrayList<String> texts = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (this.recognizerIsRunning && texts != null && !texts.isEmpty()) {
            this.onText.invoke(texts.get(0), Boolean.TRUE);
        }
        listenAgain(0L);
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        ArrayList<String> texts = partialResults != null ? partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (this.recognizerIsRunning && texts != null && !texts.isEmpty() && !texts.get(0).isEmpty()) {
            this.onText.invoke(texts.get(0), Boolean.FALSE);
        }
    }

    @Override
    public final void onError(int error) {
        if (!this.recognizerIsRunning) {
            return;
        }
        switch (error) {
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                // Silence or unclear speech: just listen again.
                listenAgain(0L);
                return;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                // These do not go away by retrying.
                stop();
                this.onStatus.invoke("Speech recognizer error " + error);
                return;
            default:
                this.onStatus.invoke("Speech recognizer error " + error);
                listenAgain(1000L);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
