/*
 * Holds one step's values in final fields set once by the constructor, with a getter per field and
 * a toString that prints every field in declaration order. Nothing is checked or defaulted, so
 * whatever the caller passes, null strings included, is stored and returned as is.
 */
package com.branotor.VisualCommerceCPP;

/**
 * Steps within a Design Process.
 *
 */
public final class DataDesignProcessStep
{
    final int mId;
    final int mDesignProcessId;
    final String mName;
    final String mStepType;
    final int mStepOrder;
    final int mState;

    /**
     * Arguments bind by position, and the four ints id, design_process_id, step_order and state
     * share one type, so swapping two of them at a call site compiles without error.
     */
    public DataDesignProcessStep(int id, int design_process_id, String name, String step_type, int step_order, int state)
    {
        mId = id;
        mDesignProcessId = design_process_id;
        mName = name;
        mStepType = step_type;
        mStepOrder= step_order;
        mState = state;
    }

    public int getDesignProcessId()
    {
        return mDesignProcessId;
    }

    public int getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public int getState()
    {
        return mState;
    }

    public int getStepOrder()
    {
        return mStepOrder;
    }

    public String getStepType()
    {
        return mStepType;
    }

    @Override
    public String toString()
    {
        return "DataDesignProcessStep{" +
                "mId=" + mId +
                ",mDesignProcessId=" + mDesignProcessId +
                ",mName=" + mName +
                ",mStepType=" + mStepType +
                ",mStepOrder=" + mStepOrder +
                ",mState=" + mState +
                "}";
    }
}
