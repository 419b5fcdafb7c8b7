package com.galdatro.domain;

/**
 * A one-argument callback.
 */
public interface IDorfak1 {
    void call(Object value);
}
