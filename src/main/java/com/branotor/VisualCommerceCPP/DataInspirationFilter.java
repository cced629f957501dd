/*
 * Holds a filter record: string ids for itself, its client and its client app, a type, an image
 * reference, a name, a description and a version, plus an integer order and state. Values are
 * assigned once in the constructor and returned by getters, and toString lists all ten fields.
 */
package com.branotor.VisualCommerceCPP;

/**
 * An inspiration filter.
 *
 */
public final class DataInspirationFilter
{
    final String mId;
    final String mClientId;
    final String mFilterType;
    final String mImageVcn;
    final String mName;
    final String mDescr;
    /**
     * The order value is stored as given; this class does no sorting, so any ordering by it
     * happens in callers.
     */
    final int mTheOrder;
    final int mState;
    /**
     * Version is kept as a string rather than a number, and nothing here parses or compares it.
     */
    final String mVersion;
    final String mClientAppId;

    /**
     * Arguments bind by position; eight of the ten are strings, so swapping client_id and
     * client_app_id, or name and descr, compiles without error.
     */
    public DataInspirationFilter(String id, String client_id, String filter_type, String image_vcn, String name, String descr, int the_order, int state, String version, String client_app_id)
    {
        mId = id;
        mClientId = client_id;
        mFilterType = filter_type;
        mImageVcn = image_vcn;
        mName = name;
        mDescr = descr;
        mTheOrder = the_order;
        mState = state;
        mVersion = version;
        mClientAppId = client_app_id;
    }

    public String getClientAppId()
    {
        return mClientAppId;
    }

    public String getClientId()
    {
        return mClientId;
    }

    public String getDescr()
    {
        return mDescr;
    }

    public String getFilterType()
    {
        return mFilterType;
    }

    public String getId()
    {
        return mId;
    }

    public String getImageVcn()
    {
        return mImageVcn;
    }

    public String getName()
    {
        return mName;
    }

    public int getState()
    {
        return mState;
    }

    public int getTheOrder()
    {
        return mTheOrder;
    }

    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public String toString()
    {
        return "DataInspirationFilter{" +
                "mId=" + mId +
                ",mClientId=" + mClientId +
                ",mFilterType=" + mFilterType +
                ",mImageVcn=" + mImageVcn +
                ",mName=" + mName +
                ",mDescr=" + mDescr +
                ",mTheOrder=" + mTheOrder +
                ",mState=" + mState +
                ",mVersion=" + mVersion +
                ",mClientAppId=" + mClientAppId +
                "}";
    }
}
