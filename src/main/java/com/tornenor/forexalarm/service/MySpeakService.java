/*
 * Speaks text messages through one shared text-to-speech engine, run as background work through
 * JobIntentService. The first message creates the engine; because start-up is asynchronous, that
 * message is spoken in the init callback. Messages that arrive before start-up finishes wait under
 * a lock until the callback drains them and sets ttsReady. The voice channel setting picks the
 * audio usage, and lastStreamType lets later messages reapply it only when the setting has
 * changed. StopAlarm also reaches the static engine to stop speech.
 */
package com.tornenor.forexalarm.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;

import com.tornenor.forexalarm.Setting;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.JobIntentService;

public class MySpeakService extends JobIntentService {
    /**
     * Shared static engine; null means none exists yet or the last start-up failed.
     */
    public static TextToSpeech tts;

    public static void enqueueSpeech(Context context, Intent intent) {
        // Every request to this service uses job id 1.
        JobIntentService.enqueueWork(context, MySpeakService.class, 1, intent);
    }

    /**
     * Holds the Setting.curVoiceChannel value last applied, not the audio usage constant.
     */
    public static int lastStreamType;
    // Messages that arrive while the engine is still starting; onInit speaks them after the first.
    public static final List<String> pendingMessages = new ArrayList<>();
    public static boolean ttsReady;

    @Override
    public void onHandleWork(Intent intent) {
        String message = intent.getStringExtra("MESSAGE");
        if (tts == null) {
            ttsReady = false;
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        // A failed engine is not kept: the next message starts a new one.
                        tts.shutdown();
                        tts = null;
                        synchronized (pendingMessages) {
                            pendingMessages.clear();
                        }
                        return;
                    }
                    try {
                        // Maps curVoiceChannel 1 to media, 2 to notification and 3 to alarm. Any
                        // other value, such as 0, keeps notification-event usage.
                        int streamType = AudioAttributes.USAGE_NOTIFICATION_EVENT;
                        if (Setting.curVoiceChannel == 1) {
                            streamType = AudioAttributes.USAGE_MEDIA;
                        } else if (Setting.curVoiceChannel == 2) {
                            streamType = AudioAttributes.USAGE_NOTIFICATION;
                        } else if (Setting.curVoiceChannel == 3) {
                            streamType = AudioAttributes.USAGE_ALARM;
                        }
                        lastStreamType = Setting.curVoiceChannel;
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(streamType)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        tts.setAudioAttributes(audioAttributes);
                    } catch (Exception ex) {
                    }

                    try {
                        // QUEUE_ADD appends instead of interrupting, so the first message plays
                        // before the pending ones, which follow in arrival order.
                        tts.speak(message, TextToSpeech.QUEUE_ADD, null, null);
                    } catch (Exception ex) {
                    }
                    synchronized (pendingMessages) {
                        try {
                            for (String pending : pendingMessages) {
                                tts.speak(pending, TextToSpeech.QUEUE_ADD, null, null);
                            }
                        } catch (Exception ex) {
                        }
                        pendingMessages.clear();
                        // Set inside the lock, so a concurrent call either adds its message before
                        // the drain or sees ttsReady and speaks directly; no message is lost
                        // between the two.
                        ttsReady = true;
                    }
                }
            });
        } else {
            synchronized (pendingMessages) {
                if (!ttsReady) {
                    pendingMessages.add(message);
                    return;
                }
            }
            try {
                // Example: the engine started with channel 2. If the setting is now 3, usage
                // switches to alarm and lastStreamType becomes 3; if it is still 2, the attributes
                // are left alone.
                if (lastStreamType != Setting.curVoiceChannel) {
                    int streamType = AudioAttributes.USAGE_NOTIFICATION_EVENT;
                    if (Setting.curVoiceChannel == 1) {
                        streamType = AudioAttributes.USAGE_MEDIA;
                    } else if (Setting.curVoiceChannel == 2) {
                        streamType = AudioAttributes.USAGE_NOTIFICATION;
                    } else if (Setting.curVoiceChannel == 3) {
                        streamType = AudioAttributes.USAGE_ALARM;
                    }
                    lastStreamType = Setting.curVoiceChannel;
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(streamType)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
                    tts.setAudioAttributes(audioAttributes);
                }
            } catch (Exception ex) {
            }

            try {
                tts.speak(message, TextToSpeech.QUEUE_ADD, null, null);
            } catch (Exception ex) {
            }
        }
    }
}
