package com.kwai.kanas.interfaces;

/**
 * Gives a value each time it is asked, so the value may change between events.
 */
public interface Supplier<T> {
    T get();
}
