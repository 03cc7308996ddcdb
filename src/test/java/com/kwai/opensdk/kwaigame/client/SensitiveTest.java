/*
 * Tests the sensitive-word check against the test server, whose word list is seeded through its
 * shared state before each call. The synchronous call returns each match with its text, start
 * index and length, and the server's request log shows the biz tag it was sent. The listener form
 * is then checked with a text holding none of the seeded words. A second test feeds getTaboos raw
 * answer text directly, so the parsing of an empty or unparseable answer is checked without any
 * request.
 */
package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwai.opensdk.kwaigame.client.listener.SensitiveListener;
import com.kwai.opensdk.kwaigame.client.model.SensitiveResult;
import com.kwai.standin.OtherRoutes;
import com.kwai.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.Arrays;
import java.util.Collections;

/** A text checked through Sensitive comes back with its sensitive words marked. */
@RunWith(FreshAppRunner.class)
public class SensitiveTest extends GameTest {
    /**
     * Each test builds a fresh GameStart around the server inherited from GameTest, so the state
     * one test seeds does not carry into the next.
     */
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    @Test
    public void sensitiveWordsAreMarkedWhereTheyStand() throws Exception {
        // The server answers with this list, so these two words are the only ones that can be
        // marked.
        app.server.state.put(OtherRoutes.SENSITIVE_WORDS, Arrays.asList("外挂", "代练"));
        String text = "求外挂，也求代练，外挂";

        // The one-element list is sent as the biz parameter, which is looked for in the request
        // log below.
        SensitiveResult result = Sensitive.isSensitiveWordSync(text, Collections.singletonList("chat"));

        assertEquals(0, result.code);
        // The first seeded word occurs twice and the second once, so there are three marks, one
        // for each occurrence.
        assertEquals(3, result.words.length);
        assertEquals("外挂", result.words[0].text);
        // In this text the first word starts at index 1, the second at 6 and the repeat at 9, so
        // the marks come back in text order.
        assertEquals(1, result.words[0].startIndex);
        assertEquals(2, result.words[0].length);
        assertEquals("代练", result.words[1].text);
        assertEquals(text.indexOf("代练"), result.words[1].startIndex);
        // lastIndexOf gives 9, so the repeated word is reported again at its own position.
        assertEquals(text.lastIndexOf("外挂"), result.words[2].startIndex);
        String biz = null;
        // The server may still be adding to its request log, so it is read under the log's own
        // lock; the loop keeps the last biz value it finds.
        synchronized (app.server.received) {
            for (StandInServer.Request r : app.server.received) {
                if (r.param("biz") != null) {
                    biz = r.param("biz");
                }
            }
        }
        assertEquals("chat", biz);

        // the listener form answers off the caller's thread, with the same marks
        final SensitiveResult[] heard = new SensitiveResult[1];
        // A null biz list and a text without seeded words: the answer must still have code 0 and
        // no marks.
        Sensitive.isSensitiveWord("一句干净的话", null, new SensitiveListener() {
            @Override
            public void OnResult(SensitiveResult r) {
                heard[0] = r;
            }
        });
        // The one-element array lets the anonymous listener hand its result to the test thread,
        // which blocks here until the slot is filled.
        GameStart.waitFor(() -> heard[0]);
        assertEquals(0, heard[0].code);
        assertFalse(heard[0].hasSensitiveWord());
    }

    @Test
    public void anEmptyAnswerIsCaughtByTheCheck() {
        // the answer text is checked before it is read: nothing to read gives code 1000, no words
        SensitiveResult result = Sensitive.getTaboos("");
        assertEquals(1000, result.code);
        assertEquals(0, result.words.length);
        assertTrue(Sensitive.getTaboos("not json").msg.contains("not json"));
    }
}
