package com.branotor.VisualCommerceCPP;

/** A connector type of a mount point. */
public final class DataConnectorType {
    final int mId;
    final String mName;

    public DataConnectorType(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() { return mId; }

    public String getName() { return mName; }
}
