package com.kwai.allin.annotation;

/**
 * Entry point of the {@link ForCheck} steps: each step method hands its step, as a JSON line, to
 * record. The steps go to one process-wide {@link AllInChecker}.
 */
public final class CheckRecorder {

    private static final AllInChecker sChecker = new AllInChecker();

    private CheckRecorder() {
    }

    public static void setLogger(AllInChecker.Logger logger) {
        sChecker.setLogger(logger);
    }

    public static AllInChecker.Result record(String step) {
        return sChecker.check(step);
    }
}
