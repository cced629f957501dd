/*
 * Keeps the record fields of one step as BinaryReader.step passes them and returns each one
 * unchanged.
 */
package com.branotor.VisualCommerceCPP;

/** The record of an assembly step; a defaultVcn of "null" means no default product. */
public final class DataAssemblyWizardStep {
    final int mId;
    /**
     * A missing key arrives here as the text "null", not as a Java null.
     */
    final String mDefaultVcn;
    /**
     * BinaryReader sets this to true when the key is missing, while a missing isMaterialSwap
     * becomes false.
     */
    final boolean mVisible;
    final boolean mIsMaterialSwap;
    final String mStepType;

    public DataAssemblyWizardStep(int id, String defaultVcn, boolean visible, boolean isMaterialSwap, String stepType) {
        mId = id;
        mDefaultVcn = defaultVcn;
        mVisible = visible;
        mIsMaterialSwap = isMaterialSwap;
        mStepType = stepType;
    }

    public int getId() { return mId; }

    public String getDefaultVcn() { return mDefaultVcn; }

    public boolean getVisible() { return mVisible; }

    public boolean isMaterialSwap() { return mIsMaterialSwap; }

    public String getStepType() { return mStepType; }
}
