package com.branotor.VisualCommerceCPP;

/**
 * Design Process is a top level configuration that can have any number of steps and
 * each step can be comprised of any number of step categories.
 *
 */
public final class DataDesignProcess
{
    final int mId;
    final String mName;
    final String mClientId;
    final int mState;

    /**
     * No validation: null strings are kept and print as "null" in toString.
     */
    public DataDesignProcess(int id, String name, String clientId, int state)
    {
        mId = id;
        mName = name;
        mClientId = clientId;
        mState = state;
    }

    public String getClientId()
    {
        return mClientId;
    }

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public int getState()
    {
        return mState;
    }

    @Override
    public String toString()
    {
        return "DataDesignProcess{" +
                "mId=" + mId +
                ",mName=" + mName +
                ",mClientId=" + mClientId +
                ",mState=" + mState +
                "}";
    }
}
