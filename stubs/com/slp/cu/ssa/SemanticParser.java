/*
 * Stand-in for the semantic parser SDK class com.slp.cu.ssa.SemanticParser (a native model that
 * finds date and time expressions in text). This plain stand-in finds numeric dates
 * (2024-05-01, 2024/5/1, 2024年5月1日) and clock times (10:30, 10点30分, 10点) with patterns, and
 * answers in the parser's JSON: {"query": text, "entities": [{"date"|"exact_time": {type, timex,
 * offset, length, byte_offset, byte_length, value, value_ori}}]}. The model must be loaded first
 * (initModel with an existing config file); otherwise the entity list is empty.
 */
package com.slp.cu.ssa;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemanticParser {
    private static final Pattern DATE = Pattern.compile("(\\d{4})(?:[-/]|年)(\\d{1,2})(?:[-/]|月)(\\d{1,2})日?");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?::|点|时)(\\d{1,2})?分?");
    private static volatile boolean loaded;

    public static boolean initModel(Context context, String configPath) {
        loaded = configPath != null && new File(configPath).isFile();
        return loaded;
    }

    public static String process(String text, String extra) {
        JSONObject result = new JSONObject();
        try {
            result.put("query", text);
            JSONArray entities = new JSONArray();
            if (loaded && text != null) {
                Matcher date = DATE.matcher(text);
                java.util.List<int[]> dates = new java.util.ArrayList<>();
                while (date.find()) {
                    String timex = String.format(Locale.ROOT, "TimeX|%s-%02d-%02d|Date", date.group(1),
                            Integer.parseInt(date.group(2)), Integer.parseInt(date.group(3)));
                    entities.put(new JSONObject().put("date", entity(text, date, "date", timex)));
                    dates.add(new int[]{date.start(), date.end()});
                }
                Matcher time = TIME.matcher(text);
                while (time.find()) {
                    if (inside(dates, time.start())) {
                        continue;
                    }
                    int hour = Integer.parseInt(time.group(1));
                    int minute = time.group(2) == null ? 0 : Integer.parseInt(time.group(2));
                    if (hour > 23 || minute > 59) {
                        continue;
                    }
                    String timex = String.format(Locale.ROOT, "TimeX|T%02d:%02d|Time", hour, minute);
                    entities.put(new JSONObject().put("exact_time", entity(text, time, "exact_time", timex)));
                }
            }
            result.put("entities", entities);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    private static JSONObject entity(String text, Matcher m, String type, String timex) throws JSONException {
        String before = text.substring(0, m.start());
        return new JSONObject()
                .put("type", type)
                .put("timex", timex)
                .put("offset", m.start())
                .put("length", m.end() - m.start())
                .put("byte_offset", before.getBytes(StandardCharsets.UTF_8).length)
                .put("byte_length", m.group().getBytes(StandardCharsets.UTF_8).length)
                .put("value", m.group())
                .put("value_ori", m.group());
    }

    private static boolean inside(java.util.List<int[]> ranges, int index) {
        for (int[] r : ranges) {
            if (index >= r[0] && index < r[1]) {
                return true;
            }
        }
        return false;
    }

    public static void release() {
        loaded = false;
    }
}
