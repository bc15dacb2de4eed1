/*
 * Stand-in for MobSDK (not served by any package registry): only the members the app calls.
 */
package com.mob;

/** The answer to an operation of MobSDK. */
public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable t);
}
