/*
 * Pairs a menu action id with an action type, both strings stored once and returned by getters;
 * equals is not overridden, so two instances with the same values compare unequal.
 */
package com.branotor.VisualCommerceCPP;

public final class DataMenuAction
{
    final String mMenuActionId;
    final String mActionType;

    public DataMenuAction(String menu_action_id, String action_type)
    {
        mMenuActionId = menu_action_id;
        mActionType = action_type;
    }

    public String getActionType()
    {
        return mActionType;
    }

    public String getMenuActionId()
    {
        return mMenuActionId;
    }

    @Override
    public String toString()
    {
        return "DataMenuAction{" +
                "mMenuActionId=" + mMenuActionId +
                ",mActionType=" + mActionType +
                "}";
    }
}
