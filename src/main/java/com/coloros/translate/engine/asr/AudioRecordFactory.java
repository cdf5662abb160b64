/*
 * Captures audio that other apps are playing, using a loop-back audio policy mix. It returns it as
 * an AudioRecord in the requested format. Playback is matched by the usage keywords in a string
 * and by either one uid or the exclusion of blacklisted uids. The policy is registered before the
 * sink record is created. On success, unregistering it is tied to the record's release. On
 * failure, it is unregistered at once.
 */
package com.coloros.translate.engine.asr;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import com.oplus.wrapper.media.audiopolicy.AudioMix;
import com.oplus.wrapper.media.audiopolicy.AudioMixingRule;
import com.oplus.wrapper.media.audiopolicy.AudioPolicy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import appcontext.AppContextHolder;
import app.util2.AsrConfig;
import app.util2.LogUtils;

public abstract class AudioRecordFactory {
    private static final String TAG = "a3";

    /**
     * Usages are found by substring matching, so "voip,media" yields two attributes. A string with
     * none of the five keywords yields an empty list, which leaves the rule with only uid
     * conditions. One builder is reused, and each build captures the usage set just before it.
     */
    private static List<AudioAttributes> usageAttributes(String usages) {
        List<AudioAttributes> atts = new ArrayList<>();
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        if (usages.contains("voip")) {
            atts.add(builder.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
        }
        if (usages.contains("media")) {
            atts.add(builder.setUsage(AudioAttributes.USAGE_MEDIA).build());
        }
        if (usages.contains("game")) {
            atts.add(builder.setUsage(AudioAttributes.USAGE_GAME).build());
        }
        if (usages.contains("alarm")) {
            atts.add(builder.setUsage(AudioAttributes.USAGE_ALARM).build());
        }
        if (usages.contains("unknown")) {
            atts.add(builder.setUsage(AudioAttributes.USAGE_UNKNOWN).build());
        }
        return atts;
    }

    /**
     * Returns null when policy registration fails, when the record comes back uninitialized, or
     * when creating it throws.
     */
    public static AudioRecord create(int sampleRate, int channelMask, int encoding,
                                     String usages, int uid, ArrayList blacklist) {
        Context context = AppContextHolder.getContext();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(encoding)
                .setChannelMask(channelMask)
                .setSampleRate(sampleRate)
                .build();

        AudioMixingRule.Builder ruleBuilder = new AudioMixingRule.Builder();
        usageAttributes(usages).forEach(att -> {
            addUsageRule(ruleBuilder, att);
        });

        // blacklisted uids are excluded only when no single uid was matched
        boolean useBlacklist = true;
        // A negative uid targets no single app, so the blacklist exclusion below applies. A uid
        // that is itself blacklisted also falls through to it.
        if (uid >= 0) {
            if (blacklist != null && blacklist.contains(uid)) {
                LogUtils.warn(TAG, "getScreenAudioRecord: blacklist contains " + uid + "just ignore");
            } else {
                ruleBuilder.addMixRule(AudioMixingRule.RULE_MATCH_UID, uid);
                if (AsrConfig.isCloneUidEnabled()) {
                    try {
                        // The prefix is added by text concatenation, so 10123 becomes 99910123. A
                        // uid of seven or more digits gives a ten-digit number past the int range.
                        // That parse failure is only logged, and the plain uid rule stays.
                        int avidUid = Integer.parseInt("999" + uid);
                        ruleBuilder.addMixRule(AudioMixingRule.RULE_MATCH_UID, avidUid);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "getScreenAudioRecord: cloneUid is error: " + e.getMessage());
                    }
                }
                useBlacklist = false;
            }
        }

        if (useBlacklist && blacklist != null) {
            LogUtils.debug(TAG, "getScreenAudioRecord: blacklist size = " + blacklist.size());
            Iterator<Integer> it = blacklist.iterator();
            while (it.hasNext()) {
                ruleBuilder.excludeMixRule(AudioMixingRule.RULE_MATCH_UID, it.next());
            }
        }

        // Loop-back render routes the matching playback into this mix, which is what lets the sink
        // record below read it.
        AudioMix audioMix = new AudioMix.Builder(ruleBuilder.build())
                .setFormat(format)
                .setRouteFlags(AudioMix.ROUTE_FLAG_LOOP_BACK_RENDER)
                .build();
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        AudioPolicy audioPolicy = new AudioPolicy.Builder(context).addMix(audioMix).build();

        com.oplus.wrapper.media.AudioManager am = new com.oplus.wrapper.media.AudioManager(audioManager);
        int isPass = am.registerAudioPolicy(audioPolicy);
        // A result of -1 is taken as failure. Nothing was registered, so there is nothing to
        // unregister.
        if (isPass == -1) {
            LogUtils.error(TAG, "audioPolicy registerAudioPolicy ERROR");
            return null;
        } else {
            try {
                AudioRecord record = audioPolicy.createAudioRecordSink(audioMix);
                if (record != null) {
                    if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
                        LogUtils.error(TAG, String.format(Locale.US, "Bad arguments to new AudioRecord %d, %d, %d",
                                sampleRate, channelMask, encoding));
                        record.release();
                        record = null;
                    }
                }
                // On success, the policy's lifetime passes to the record. Otherwise it is
                // unregistered here, so no registered policy is left without a record.
                if (record != null) {
                    unregisterPolicyOnRelease(record, audioPolicy);
                } else {
                    am.unregisterAudioPolicy(audioPolicy);
                }
                return record;
            } catch (Exception e) {
                LogUtils.error(TAG, "Audio Record Exception:" + e.getMessage());
                am.unregisterAudioPolicy(audioPolicy);
                return null;
            }
        }
    }


    private static void addUsageRule(AudioMixingRule.Builder builder, AudioAttributes attr) {
        builder.addRule(attr, AudioMixingRule.RULE_MATCH_ATTRIBUTE_USAGE);
    }

    private static void unregisterPolicyOnRelease(AudioRecord record, AudioPolicy policy) {
        try {
            // unregisterAudioPolicyOnRelease is not public API, so it is reached by reflection.
            // Any failure is only logged, and the record is still returned. It takes the framework
            // policy that the wrapper holds.
            Method method = record.getClass().getDeclaredMethod("unregisterAudioPolicyOnRelease",
                    android.media.audiopolicy.AudioPolicy.class);
            method.setAccessible(true);
            method.invoke(record, policy.getAudioPolicy());
            method.setAccessible(false);
        } catch (Exception e) {
            LogUtils.error(TAG, "unregisterAudioPolicyOnReleaseByReflex Exception:" + e.getMessage());
        }
    }
}
