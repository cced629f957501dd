/*
 * Carries one design element record: string ids for itself, a product and a hero, an integer box
 * given by a center point and a size, text fields, two image strings, a color, a display idiom and
 * metadata. Every value is set once in the constructor and read back through getters, and toString
 * prints all fourteen fields in declaration order. Nothing is checked or converted on the way in.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Design element linking a hero to merchandise.
 *
 */
public final class DataInspirationDesignElement
{
    final String mId;
    final String mProductId;
    final String mHeroId;
    /**
     * Position is kept as a center point plus width and height; no corner or edge is derived here,
     * so callers that need edges compute them from these four ints.
     */
    final int mCenterX;
    final int mCenterY;
    final int mWidth;
    final int mHeight;
    final String mName;
    final String mDescr;
    /**
     * Two independent image strings stored without checks; either may be null.
     */
    final String mImageVcnFg;
    final String mImageVcnBg;
    final String mColor;
    final String mDisplayIdiom;
    final String mMetadata;

    /**
     * Fourteen arguments bind by position; the ids and image fields are all strings, so mixing up
     * product_id and hero_id, or the two image arguments, compiles silently.
     */
    public DataInspirationDesignElement(String id, String product_id, String hero_id, int center_x, int center_y, int width, int height, String name, String descr, String image_vcn_fg, String image_vcn_bg, String color, String display_idiom, String metadata)
    {
        mId = id;
        mProductId = product_id;
        mHeroId = hero_id;
        mCenterX = center_x;
        mCenterY = center_y;
        mWidth = width;
        mHeight = height;
        mName = name;
        mDescr = descr;
        mImageVcnFg = image_vcn_fg;
        mImageVcnBg = image_vcn_bg;
        mColor = color;
        mDisplayIdiom = display_idiom;
        mMetadata = metadata;
    }

    public int getCenterX()
    {
        return mCenterX;
    }

    public int getCenterY()
    {
        return mCenterY;
    }

    public String getColor()
    {
        return mColor;
    }

    public String getDescr()
    {
        return mDescr;
    }

    public String getDisplayIdiom()
    {
        return mDisplayIdiom;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public String getHeroId()
    {
        return mHeroId;
    }

    public String getId()
    {
        return mId;
    }

    public String getImageVcnBg()
    {
        return mImageVcnBg;
    }

    public String getImageVcnFg()
    {
        return mImageVcnFg;
    }

    public String getMetadata()
    {
        return mMetadata;
    }

    public String getName()
    {
        return mName;
    }

    public String getProductId()
    {
        return mProductId;
    }

    public int getWidth()
    {
        return mWidth;
    }

    @Override
    public String toString()
    {
        return "DataInspirationDesignElement{" +
                "mId=" + mId +
                ",mProductId=" + mProductId +
                ",mHeroId=" + mHeroId +
                ",mCenterX=" + mCenterX +
                ",mCenterY=" + mCenterY +
                ",mWidth=" + mWidth +
                ",mHeight=" + mHeight +
                ",mName=" + mName +
                ",mDescr=" + mDescr +
                ",mImageVcnFg=" + mImageVcnFg +
                ",mImageVcnBg=" + mImageVcnBg +
                ",mColor=" + mColor +
                ",mDisplayIdiom=" + mDisplayIdiom +
                ",mMetadata=" + mMetadata +
                "}";
    }
}
