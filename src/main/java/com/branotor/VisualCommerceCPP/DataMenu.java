/*
 * Holds one menu entry: string ids for itself, its parent, its action, its menu type and its
 * client app, plus a label, an image reference, a version, a user role, an enabled flag and
 * integer state, base category id and order. All thirteen values are fixed in the constructor and
 * read through getters, and toString prints them all. Action and type are referenced by id
 * strings, the same kinds of ids that DataMenuAction and DataMenuType hold.
 */
package com.branotor.VisualCommerceCPP;

public final class DataMenu
{
    final String mMenuId;
    final String mImageVcn;
    final String mLabel;
    final String mActionId;
    final String mMenuTypeId;
    /**
     * Enabled is a boolean kept apart from the int state; the class does not relate the two.
     */
    final boolean mEnabled;
    final int mState;
    final String mClientAppId;
    /**
     * The parent is referenced by string id only; nothing here checks that it exists or that
     * parent links form no cycle.
     */
    final String mParentId;
    final int mBaseCategoryId;
    final int mMenuOrder;
    final String mVersion;
    final String mUserRole;

    /**
     * Thirteen positional arguments mix strings, a boolean and ints; state is separated from
     * base_category_id and menu_order by client_app_id and parent_id, so check call sites against
     * this signature.
     */
    public DataMenu(String menu_id, String image_vcn, String label, String action_id, String menu_type_id, boolean enabled, int state, String client_app_id, String parent_id, int base_category_id, int menu_order, String version, String user_role)
    {
        mMenuId = menu_id;
        mImageVcn = image_vcn;
        mLabel = label;
        mActionId = action_id;
        mMenuTypeId = menu_type_id;
        mEnabled = enabled;
        mState = state;
        mClientAppId = client_app_id;
        mParentId = parent_id;
        mBaseCategoryId = base_category_id;
        mMenuOrder = menu_order;
        mVersion = version;
        mUserRole = user_role;
    }

    public String getActionId()
    {
        return mActionId;
    }

    public int getBaseCategoryId()
    {
        return mBaseCategoryId;
    }

    public String getClientAppId()
    {
        return mClientAppId;
    }

    public boolean getEnabled()
    {
        return mEnabled;
    }

    public String getImageVcn()
    {
        return mImageVcn;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getMenuId()
    {
        return mMenuId;
    }

    public int getMenuOrder()
    {
        return mMenuOrder;
    }

    public String getMenuTypeId()
    {
        return mMenuTypeId;
    }

    public String getParentId()
    {
        return mParentId;
    }

    public int getState()
    {
        return mState;
    }

    public String getUserRole()
    {
        return mUserRole;
    }

    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public String toString()
    {
        return "DataMenu{" +
                "mMenuId=" + mMenuId +
                ",mImageVcn=" + mImageVcn +
                ",mLabel=" + mLabel +
                ",mActionId=" + mActionId +
                ",mMenuTypeId=" + mMenuTypeId +
                ",mEnabled=" + mEnabled +
                ",mState=" + mState +
                ",mClientAppId=" + mClientAppId +
                ",mParentId=" + mParentId +
                ",mBaseCategoryId=" + mBaseCategoryId +
                ",mMenuOrder=" + mMenuOrder +
                ",mVersion=" + mVersion +
                ",mUserRole=" + mUserRole +
                "}";
    }
}
