package com.tornenor.forexalarm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;

import com.tornenor.forexalarm.Setting;

import support.OverlayFragment;

public class MySpeakService extends OverlayFragment {
    public static TextToSpeech tts;

    public static void enqueueSpeech(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context, MySpeakService.class);

        synchronized (OverlayFragment.lock) {
            OverlayFragment.WorkEnqueuer workEnqueuer = OverlayFragment.getWorkEnqueuer(context, componentName, true, 1);
            workEnqueuer.ensureJobId(1);
            workEnqueuer.enqueueWork(intent);
        }
    }

    public static int lastStreamType;

    @Override
    public void onHandleWork(Intent intent) {
        String message = intent.getStringExtra("MESSAGE");
        if (tts == null) {
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        int streamType = AudioAttributes.USAGE_NOTIFICATION_EVENT;
                        if (Setting.ttsStreamType == 1) {
                            streamType = AudioAttributes.USAGE_MEDIA;
                        } else if (Setting.ttsStreamType == 2) {
                            streamType = AudioAttributes.USAGE_NOTIFICATION;
                        } else if (Setting.ttsStreamType == 3) {
                            streamType = AudioAttributes.USAGE_ALARM;
                        }
                        lastStreamType = Setting.ttsStreamType;
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setUsage(streamType)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        tts.setAudioAttributes(audioAttributes);
                    } catch (Exception ex) {
                    }

                    try {
                        tts.speak(message, TextToSpeech.QUEUE_ADD, null, null);
                    } catch (Exception ex) {
                    }
                }
            });
        } else {
            try {
                if (lastStreamType != Setting.ttsStreamType) {
                    int streamType = AudioAttributes.USAGE_NOTIFICATION_EVENT;
                    if (Setting.ttsStreamType == 1) {
                        streamType = AudioAttributes.USAGE_MEDIA;
                    } else if (Setting.ttsStreamType == 2) {
                        streamType = AudioAttributes.USAGE_NOTIFICATION;
                    } else if (Setting.ttsStreamType == 3) {
                        streamType = AudioAttributes.USAGE_ALARM;
                    }
                    lastStreamType = Setting.ttsStreamType;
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
