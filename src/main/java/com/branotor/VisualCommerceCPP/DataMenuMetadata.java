/*
 * Stores one key/value string pair for the menu named by mMenuId; a menu with several keys needs
 * one instance per key, and nothing here rejects duplicate keys or nulls.
 */
package com.branotor.VisualCommerceCPP;

public final class DataMenuMetadata
{
    final String mMenuId;
    final String mMenuKey;
    final String mMenuValue;

    public DataMenuMetadata(String menu_id, String menu_key, String menu_value)
    {
        mMenuId = menu_id;
        mMenuKey = menu_key;
        mMenuValue = menu_value;
    }

    public String getMenuId()
    {
        return mMenuId;
    }

    public String getMenuKey()
    {
        return mMenuKey;
    }

    public String getMenuValue()
    {
        return mMenuValue;
    }

    @Override
    public String toString()
    {
        return "DataMenuMetadata{" +
                "mMenuId=" + mMenuId +
                ",mMenuKey=" + mMenuKey +
                ",mMenuValue=" + mMenuValue +
                "}";
    }
}
