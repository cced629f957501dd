/*
 * A checked exception whose getMessage always returns the same fixed text.
 */
package com.branotor.cloud.views;

public final class LifecycleOwnerNotFoundException extends Exception
{
    @Override
    public String getMessage() {
        return "Could not get find life cycle owner";
    }
}
