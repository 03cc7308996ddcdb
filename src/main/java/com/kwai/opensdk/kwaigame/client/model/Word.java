package com.kwai.opensdk.kwaigame.client.model;

/**
 * One sensitive word found in a checked text: the matched text, where it starts and how long it
 * is (in chars of the text), and what the server says to do with it (for example "replace").
 */
public class Word {
    public String text;
    public int startIndex;
    public int length;
    public String action;

    @Override
    public String toString() {
        return "Word{text='" + text + "', startIndex=" + startIndex + ", length=" + length
                + ", action='" + action + "'}";
    }
}
