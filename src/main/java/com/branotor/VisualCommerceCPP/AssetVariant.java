package com.branotor.VisualCommerceCPP;

/** One downloadable file of an asset; its id is the CDN path with "/" written as "-". */
public final class AssetVariant {
    final String mId;

    public AssetVariant(String id) {
        mId = id;
    }

    public String getId() { return mId; }
}
