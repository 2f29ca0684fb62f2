package com.sy277.app.core.inner;

/**
 * The answer of one request, delivered on the main thread: onBefore, then onSuccess or onFailure,
 * then onAfter.
 */
public abstract class OnBaseCallback<T> {
    public void onBefore() {
    }

    public abstract void onSuccess(T data);

    public void onFailure(String message) {
    }

    public void onAfter() {
    }
}
