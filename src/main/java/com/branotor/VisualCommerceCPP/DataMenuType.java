/*
 * Maps a menu type id string to a menu type string; both are set once and returned unchanged, and
 * toString prints the pair.
 */
package com.branotor.VisualCommerceCPP;

public final class DataMenuType
{
    final String mMenuTypeId;
    final String mMenuType;

    public DataMenuType(String menu_type_id, String menu_type)
    {
        mMenuTypeId = menu_type_id;
        mMenuType = menu_type;
    }

    public String getMenuType()
    {
        return mMenuType;
    }

    public String getMenuTypeId()
    {
        return mMenuTypeId;
    }

    @Override
    public String toString()
    {
        return "DataMenuType{" +
                "mMenuTypeId=" + mMenuTypeId +
                ",mMenuType=" + mMenuType +
                "}";
    }
}
