package com.branotor.VisualCommerceCPP;

/** A mesh attach name that an assembly step applies to. */
public final class Mac {
    final String mName;

    public Mac(String name) {
        mName = name;
    }

    public String getName() { return mName; }
}
