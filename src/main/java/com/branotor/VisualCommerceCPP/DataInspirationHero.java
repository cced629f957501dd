/*
 * Holds one hero record: string ids for itself, its client and its client app, a name, a
 * description, an image reference, metadata and a version, plus an integer order and state. Values
 * are set once in the constructor and returned by getters, and toString prints all ten.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Hero represents the top most container of functionality (filters and design elements).
 */
public final class DataInspirationHero
{
    final String mId;
    final String mClientId;
    final String mName;
    final String mDescr;
    final int mTheOrder;
    final String mImageVcn;
    /**
     * Metadata is an opaque string, stored and returned unchanged; no parsing happens here.
     */
    final String mMetadata;
    final int mState;
    final String mVersion;
    final String mClientAppId;

    /**
     * Here the_order comes before image_vcn, while DataInspirationFilter takes image_vcn before
     * name and the_order later; argument order differs between these similar classes, so call
     * sites copied from one to the other need checking.
     */
    public DataInspirationHero(String id, String client_id, String name, String descr, int the_order, String image_vcn, String metadata, int state, String version, String client_app_id)
    {
        mId = id;
        mClientId = client_id;
        mName = name;
        mDescr = descr;
        mTheOrder = the_order;
        mImageVcn = image_vcn;
        mMetadata = metadata;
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

    public String getId()
    {
        return mId;
    }

    public String getImageVcn()
    {
        return mImageVcn;
    }

    public String getMetadata()
    {
        return mMetadata;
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
        return "DataInspirationHero{" +
                "mId=" + mId +
                ",mClientId=" + mClientId +
                ",mName=" + mName +
                ",mDescr=" + mDescr +
                ",mTheOrder=" + mTheOrder +
                ",mImageVcn=" + mImageVcn +
                ",mMetadata=" + mMetadata +
                ",mState=" + mState +
                ",mVersion=" + mVersion +
                ",mClientAppId=" + mClientAppId +
                "}";
    }
}
