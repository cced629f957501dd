/*
 * Describes one option of a filter: alongside its own id it carries the filter's id in mFilterId,
 * plus client ids, a name, an image reference, short and long text, an order, a state and a
 * version. All eleven values are fixed by the constructor and exposed through getters, and
 * toString prints them in declaration order.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Describes the potential values that a filter can have.
 *
 */
public final class DataInspirationFilterOption
{
    final String mId;
    final String mClientId;
    /**
     * String key for the filter this option belongs to; nothing here checks that such a filter
     * exists.
     */
    final String mFilterId;
    final String mName;
    final String mImageVcn;
    final int mTheOrder;
    final String mShortDescription;
    final String mLongDescription;
    final int mState;
    final String mVersion;
    final String mClientAppId;

    /**
     * The parameters short_descr and long_descr feed mShortDescription and mLongDescription. Nine
     * of the eleven arguments are strings that no type tells apart, so their order must match this
     * signature exactly.
     */
    public DataInspirationFilterOption(String id, String client_id, String filter_id, String name, String image_vcn, int the_order, String short_descr, String long_descr, int state, String version, String client_app_id)
    {
        mId = id;
        mClientId = client_id;
        mFilterId = filter_id;
        mName = name;
        mImageVcn = image_vcn;
        mTheOrder = the_order;
        mShortDescription = short_descr;
        mLongDescription = long_descr;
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

    public String getFilterId()
    {
        return mFilterId;
    }

    public String getId()
    {
        return mId;
    }

    public String getImageVcn()
    {
        return mImageVcn;
    }

    public String getLongDescription()
    {
        return mLongDescription;
    }

    public String getName()
    {
        return mName;
    }

    public String getShortDescription()
    {
        return mShortDescription;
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
        // Concatenates every field with no escaping, so a value containing a comma or brace makes
        // the output ambiguous to split back into fields.
        return "DataInspirationFilterOption{" +
                "mId=" + mId +
                ",mClientId=" + mClientId +
                ",mFilterId=" + mFilterId +
                ",mName=" + mName +
                ",mImageVcn=" + mImageVcn +
                ",mTheOrder=" + mTheOrder +
                ",mShortDescription=" + mShortDescription +
                ",mLongDescription=" + mLongDescription +
                ",mState=" + mState +
                ",mVersion=" + mVersion +
                ",mClientAppId=" + mClientAppId +
                "}";
    }
}
