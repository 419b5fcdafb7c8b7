package com.galdatro.darsyar.domain;

/**
 * Parent of entities that come from the server with an id.
 */
public abstract class BusinessEntity<T> {
    protected T id;

    public T getId() {
        return id;
    }
}
