package com.kwai.allin.annotation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the integration flows that {@link ForCheck} steps describe. Steps arrive as the JSON lines
 * CheckRecorder.record receives, for example
 * {"next":["init_success"],"expect":["init_success"],"current":"init","_method":"init","function":"init","model":"初始化"}.
 * <p>
 * Steps are grouped by "function". A step that follows one whose "next" list does not name it is
 * reported as out of order; a step named in the flow's "expect" list (taken from the step that
 * opened the flow) ends the flow. A step with an empty function stands alone.
 */
public class AllInChecker {

    /**
     * Where the checker's messages go.
     */
    public interface Logger {
        void log(String message);
    }

    public enum Result {
        /**
         * The step was accepted and the flow goes on.
         */
        OK,
        /**
         * The step did not follow the previous step of its flow as that step allowed.
         */
        OUT_OF_ORDER,
        /**
         * The step reached what the flow expected; the flow is closed.
         */
        FINISHED,
        /**
         * The record could not be read.
         */
        INVALID
    }

    private static class Step {
        final String current;
        final List<String> next;
        final List<String> expect;

        Step(String current, List<String> next, List<String> expect) {
            this.current = current;
            this.next = next;
            this.expect = expect;
        }
    }

    private final Map<String, Step> mOpenFlows = new HashMap<>();
    private volatile Logger mLogger;

    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    /**
     * Feeds one recorded step and returns how it fits its flow.
     */
    public synchronized Result check(String record) {
        JSONObject json;
        try {
            json = new JSONObject(record);
        } catch (JSONException | NullPointerException e) {
            log("unreadable check record: " + record);
            return Result.INVALID;
        }
        String current = json.optString("current");
        if (current.isEmpty()) {
            log("check record without a step: " + record);
            return Result.INVALID;
        }
        String function = json.optString("function");
        String model = json.optString("model");
        List<String> next = toList(json.optJSONArray("next"));
        List<String> expect = toList(json.optJSONArray("expect"));
        String prefix = "[" + model + "] " + (function.isEmpty() ? current : function) + ": ";

        if (function.isEmpty()) {
            log(prefix + current);
            return expect.contains(current) ? Result.FINISHED : Result.OK;
        }

        Result result = Result.OK;
        Step previous = mOpenFlows.get(function);
        List<String> goal = expect;
        if (previous != null) {
            goal = previous.expect.isEmpty() ? expect : previous.expect;
            if (!previous.next.isEmpty() && !previous.next.contains(current)) {
                log(prefix + "step \"" + current + "\" came after \"" + previous.current
                        + "\", expected one of " + previous.next);
                result = Result.OUT_OF_ORDER;
            }
        }

        if (goal.contains(current)) {
            mOpenFlows.remove(function);
            log(prefix + "finished at \"" + current + "\"");
            return result == Result.OK ? Result.FINISHED : result;
        }
        mOpenFlows.put(function, new Step(current, next, goal));
        if (result == Result.OK) {
            log(prefix + current);
        }
        return result;
    }

    private void log(String message) {
        Logger logger = mLogger;
        if (logger != null) {
            logger.log(message);
        }
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                if (value != null && !value.isEmpty()) {
                    list.add(value);
                }
            }
        }
        return list;
    }
}
