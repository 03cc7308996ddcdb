package com.kwai.common.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an image file as a stream again and again: ImageUtil reads the bounds first and decodes
 * afterwards, so get() opens a fresh stream each time (closing the previous one) and close()
 * closes the current one.
 */
public class InputStreamLoader {
    private final String mPath;
    private InputStream mInputStream;

    public InputStreamLoader(String path) {
        this.mPath = path;
    }

    /**
     * A new stream at the start of the file, or null when the file can't be opened.
     */
    public InputStream get() {
        close();
        try {
            mInputStream = new BufferedInputStream(new FileInputStream(mPath), 16 * 1024);
        } catch (IOException e) {
            mInputStream = null;
        }
        return mInputStream;
    }

    public void close() {
        IOUtils.closeQuietly(mInputStream);
        mInputStream = null;
    }
}
