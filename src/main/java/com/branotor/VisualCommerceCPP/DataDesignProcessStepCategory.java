/*
 * Pairs a step id with a category id under its own id; all three are final ints with getters and a
 * toString.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Categories of objects that are members of a particular step in a design process.
 *
 */
public final class DataDesignProcessStepCategory
{
    final int mId;
    final int mDesignProcessStepId;
    final int mCategoryId;


    /**
     * The three int parameters go in the order id, step id, category id; swapping them compiles
     * silently, so call sites must keep this order.
     */
    public DataDesignProcessStepCategory(int id, int design_process_step_id, int category_id)
    {
        mId = id;
        mDesignProcessStepId = design_process_step_id;
        mCategoryId = category_id;
    }

    public int getCategoryId()
    {
        return mCategoryId;
    }

    public int getDesignProcessStepId()
    {
        return mDesignProcessStepId;
    }

    public int getId()
    {
        return mId;
    }

    @Override
    public String toString()
    {
        return "DataDesignProcessStepCategory{" +
                "mId=" + mId +
                ",mDesignProcessStepId=" + mDesignProcessStepId +
                ",mCategoryId=" + mCategoryId +
                "}";
    }
}
