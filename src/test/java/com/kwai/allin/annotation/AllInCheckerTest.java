package com.kwai.allin.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The checker follows the flows the SDK's @ForCheck steps record: the init flow as the SDK records
 * it (onAppCreate, init, onInitSuccess) ends at its expected step, and a step that its flow's
 * previous step did not allow is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllInCheckerTest {

    private static final String APP_CREATE = "{\"next\":[\"init\"],\"expect\":[\"init_success\"],\"current\":\"appCreate\",\"_method\":\"onAppCreate\",\"function\":\"init\",\"model\":\"初始化\"}";
    private static final String INIT = "{\"next\":[\"init_success\"],\"expect\":[\"init_success\"],\"current\":\"init\",\"_method\":\"init\",\"function\":\"init\",\"model\":\"初始化\"}";
    private static final String INIT_SUCCESS = "{\"expect\":[\"init_success\"],\"current\":\"init_success\",\"_method\":\"onInitSuccess\",\"function\":\"init\",\"model\":\"初始化\"}";

    @Test
    public void initFlowFinishesAndOutOfOrderStepIsReported() {
        AllInChecker checker = new AllInChecker();
        final List<String> messages = new ArrayList<>();
        checker.setLogger(new AllInChecker.Logger() {
            @Override
            public void log(String message) {
                messages.add(message);
            }
        });

        assertEquals(AllInChecker.Result.OK, checker.check(APP_CREATE));
        assertEquals(AllInChecker.Result.OK, checker.check(INIT));
        assertEquals(AllInChecker.Result.FINISHED, checker.check(INIT_SUCCESS));

        // onAppCreate allows only init next; init_success straight after it is out of order.
        assertEquals(AllInChecker.Result.OK, checker.check(APP_CREATE));
        assertEquals(AllInChecker.Result.OUT_OF_ORDER, checker.check(INIT_SUCCESS));
        assertTrue(messages.get(messages.size() - 2).contains("expected one of [init]"));

        assertEquals(AllInChecker.Result.INVALID, checker.check("not json"));
    }
}
