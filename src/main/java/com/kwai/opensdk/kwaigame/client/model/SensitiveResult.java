package com.kwai.opensdk.kwaigame.client.model;

/**
 * Result of a sensitive-word check: code 0 with the sensitive words found (none for a clean
 * text); code 1000 when no answer could be had. An answer that could not be read keeps it in msg.
 */
public class SensitiveResult {
    public int code;
    public String msg = "";
    public Word[] words = new Word[0];

    public boolean hasSensitiveWord() {
        return words != null && words.length > 0;
    }
}
