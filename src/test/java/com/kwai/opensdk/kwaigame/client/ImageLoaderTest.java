package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.kwai.common.utils.ImageLoader;
import com.kwai.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/** An image loaded through ImageLoader is fetched once, then served from its caches. */
@RunWith(FreshAppRunner.class)
public class ImageLoaderTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    /** Keeps what one request got; held strongly, since the loader holds callbacks weakly. */
    private static final class Got implements ImageLoader.BitmapCallback {
        volatile Bitmap bitmap;
        volatile boolean failed;

        @Override
        public void onFaild() {
            failed = true;
        }

        @Override
        public void onFinish(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private int fetches(String path) {
        int n = 0;
        synchronized (app.server.received) {
            for (StandInServer.Request request : app.server.received) {
                if (path.equals(request.path)) {
                    n++;
                }
            }
        }
        return n;
    }

    private Bitmap load(ImageLoader loader, String url) throws Exception {
        Got got = new Got();
        loader.getBitmap(url, false, got);
        GameStart.waitFor(() -> got.bitmap != null || got.failed);
        assertNotNull("loaded " + url, got.bitmap);
        return got.bitmap;
    }

    @Test
    public void anImageIsFetchedOnceThenServedFromMemoryAndDisk() throws Exception {
        String path = "/static/image/avatar-7.png";
        String url = app.server.url() + path + "?w=16&h=12";
        ImageLoader loader = new ImageLoader(app.activity, 0);
        assertNull(loader.getBitmapFromCache(url));

        Bitmap first = load(loader, url);
        assertEquals(16, first.getWidth());
        assertEquals(12, first.getHeight());
        assertEquals(1, fetches(path));

        // again from the same loader: the memory cache answers
        assertSame(first, loader.getBitmapFromCache(url));
        assertSame(first, load(loader, url));

        // a new loader has an empty memory, but the disk cache has the image
        ImageLoader another = new ImageLoader(app.activity, 0);
        assertNull(another.getBitmapFromCache(url));
        Bitmap fromDisk = load(another, url);
        assertEquals(16, fromDisk.getWidth());
        assertEquals(1, fetches(path));

        // a round copy of an image and the plain one are kept apart, from one download
        String roundPath = "/static/image/avatar-8.png";
        String roundUrl = app.server.url() + roundPath + "?w=16&h=12";
        Got round = new Got();
        loader.getBitmap(roundUrl, true, round);
        GameStart.waitFor(() -> round.bitmap != null || round.failed);
        assertNotNull(round.bitmap);
        assertNotSame(round.bitmap, load(loader, roundUrl));
        assertEquals(1, fetches(roundPath));
    }

    @Test
    public void aMissingImageFailsAndIsNotCached() throws Exception {
        ImageLoader loader = new ImageLoader(app.activity, 0);
        String url = app.server.url() + "/static/image/none.png?w=0";
        Got got = new Got();
        loader.getBitmap(url, false, got);
        GameStart.waitFor(() -> got.failed);
        assertNull(loader.getBitmapFromCache(url));
        // an empty url fails at once
        Got empty = new Got();
        loader.getBitmap("", false, empty);
        assertEquals(true, empty.failed);
        // a url that answers 200 with a page: the download succeeds but nothing decodes
        Got page = new Got();
        loader.getBitmap(app.server.url() + "/api/pay/cashier/return", false, page);
        GameStart.waitFor(() -> page.failed);
        assertNull(page.bitmap);
    }
}
