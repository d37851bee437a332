package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.andromeda1957.chessnative.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Handles the activity's audio. A SoundPool plays move, capture and check effects loaded from the
 * asset folder named by soundPack, and a TextToSpeech engine speaks text. The engine starts
 * initialising in the constructor and reports later through onInit. Until onInit sees success,
 * ttsReady stays false, so speak and applyVoice do nothing. speak also requires both enabled and
 * speechEnabled. Loaded sound ids are cached per pack and name.
 */
public final class SpeechPlayer implements TextToSpeech.OnInitListener {

    public final MainActivity activity;

    public final SoundPool soundPool;

    public final LinkedHashMap soundIds;

    public String soundPack;
    public int volume;
    public float speechRate;

    public String voiceName;

    public boolean ttsReady;

    public boolean speechEnabled;

    public boolean enabled;

    public TextToSpeech tts;

    public SpeechPlayer(MainActivity mainActivity) {
        this.activity = mainActivity;
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        // Usage 14 is USAGE_GAME and content type 4 is CONTENT_TYPE_SONIFICATION. The pool plays
        // at most three streams at once.
        builder.setUsage(14);
        builder.setContentType(4);
        this.soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(builder.build()).build();
        this.soundIds = new LinkedHashMap();
        // With the "silent" pack, loadSound returns null without reading any asset.
        this.soundPack = "silent";
        this.volume = 70;
        this.speechRate = 1.0f;
        this.voiceName = "";
        this.tts = new TextToSpeech(mainActivity, this);
    }

    public final void speak(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        if (StringsKt.isBlank(text) || !this.enabled || !this.speechEnabled || !this.ttsReady) {
            return;
        }
        Bundle bundle = new Bundle();
        // volume is a percentage mapped to the 0–1 range the engine expects. For example, 70 gives
        // 0.7, and out-of-range values such as 150 or -5 are clamped to 1.0 or 0.0.
        bundle.putFloat("volume", RangesKt.coerceIn(this.volume / 100.0f, 0.0f, 1.0f));
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            // Stopping first and speaking with queue mode 0 (QUEUE_FLUSH) makes new text replace
            // any speech in progress instead of queueing after it. The nanoTime suffix gives each
            // utterance a distinct id.
            textToSpeech.stop();
        }
        TextToSpeech textToSpeech2 = this.tts;
        if (textToSpeech2 != null) {
            textToSpeech2.speak(text, 0, bundle, "corvid-" + System.nanoTime());
        }
    }

    public final void applyVoice() {
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech == null || !this.ttsReady) {
            return;
        }
        textToSpeech.setLanguage(Locale.US);
        textToSpeech.setSpeechRate(this.speechRate);
        // A blank voiceName keeps the engine's default voice after the language and rate are set.
        if (StringsKt.isBlank(this.voiceName)) {
            return;
        }
        // Picks the first voice whose name matches voiceName exactly. If nothing matches, or the
        // engine returns no voice list, the current voice is left unchanged.
        Iterable<Voice> voices = textToSpeech.getVoices();
        Object obj = null;
        if (voices != null) {
            Iterator<Voice> it = voices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (Intrinsics.areEqual(((Voice) next).getName(), this.voiceName)) {
                    obj = next;
                    break;
                }
            }
            obj = (Voice) obj;
        }
        if (obj != null) {
            textToSpeech.setVoice((Voice) obj);
        }
    }

    public final Integer loadSound(String str) {
        if (Intrinsics.areEqual(this.soundPack, "silent")) {
            return null;
        }
        // The cache key uses the requested name, but any name other than capture or check loads
        // Move.ogg. Each such name is therefore loaded and cached once under its own key.
        String str2 = this.soundPack + "/" + str;
        LinkedHashMap linkedHashMap = this.soundIds;
        Integer num = (Integer) linkedHashMap.get(str2);
        if (num != null) {
            return Integer.valueOf(num.intValue());
        }
        String str3 = str.equals("capture") ? "Capture.ogg" : str.equals("check") ? "Check.ogg" : "Move.ogg";
        try {
            AssetFileDescriptor assetFileDescriptorOpenFd = this.activity.getAssets().openFd(this.soundPack + "/" + str3);
            Intrinsics.checkNotNullExpressionValue(assetFileDescriptorOpenFd, "openFd(...)");
            int iLoad = this.soundPool.load(assetFileDescriptorOpenFd, 1);
            // The descriptor is closed once SoundPool has taken the load. If opening or loading
            // fails, the method returns null and caches nothing, so a later call tries again.
            assetFileDescriptorOpenFd.close();
            linkedHashMap.put(str2, Integer.valueOf(iLoad));
            return Integer.valueOf(iLoad);
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final void onInit(int status) {
        // Status 0 is TextToSpeech.SUCCESS. The stored voice and rate are applied only after the
        // flag is set, because applyVoice returns early while ttsReady is false.
        this.ttsReady = status == 0;
        if (status == 0) {
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(Locale.US);
            }
            applyVoice();
        }
    }
}
