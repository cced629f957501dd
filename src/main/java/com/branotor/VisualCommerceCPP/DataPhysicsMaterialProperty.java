/*
 * Holds one physics material's settings: an int id, a name, dynamic and static friction,
 * bounciness, and how friction and bounce are combined, both given as strings. The constructor
 * stores every argument unchecked into final package-private fields, the getters return them
 * unchanged, and toString lists them all on one line.
 */
package com.branotor.VisualCommerceCPP;

public final class DataPhysicsMaterialProperty {
    final int mId;
    final String mName;
    final float mDynamicFriction;
    final float mStaticFriction;
    final float mBounciness;
    final String mFrictionCombine;
    final String mBounceCombine;
    /**
     * No range is enforced: negative friction or bounciness, or a null name or combine string, is
     * kept exactly as passed.
     */
    public DataPhysicsMaterialProperty(int id,
                                       String name,
                                       float dynamicFriction,
                                       float staticFriction,
                                       float bounciness,
                                       String frictionCombine,
                                       String bounceCombine
    ) {
        this.mId = id;
        this.mName = name;
        // Dynamic friction comes before static friction in the argument list, and both are floats,
        // so swapping them compiles without warning.
        this.mDynamicFriction = dynamicFriction;
        this.mStaticFriction = staticFriction;
        this.mBounciness = bounciness;
        this.mFrictionCombine = frictionCombine;
        this.mBounceCombine = bounceCombine;
    }
    public String getBounceCombine() {
        return mBounceCombine;
    }
    public float getBounciness() {
        return mBounciness;
    }
    public float getDynamicFriction() {
        return mDynamicFriction;
    }
    public String getFrictionCombine() {
        return mFrictionCombine;
    }
    public int getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }
    public float getStaticFriction() {
        return mStaticFriction;
    }
    @Override
    public String toString() {
        // Produces DataPhysicsMaterialProperty{mId=...,mName=...,...,mBounceCombine=...}, with
        // null strings shown as null.
        StringBuilder sb = new StringBuilder();
        sb.append("DataPhysicsMaterialProperty");
        sb.append("{");
        sb.append("mId=").append(mId);
        sb.append(",mName=").append(mName);
        sb.append(",mDynamicFriction=").append(mDynamicFriction);
        sb.append(",mStaticFriction=").append(mStaticFriction);
        sb.append(",mBounciness=").append(mBounciness);
        sb.append(",mFrictionCombine=").append(mFrictionCombine);
        sb.append(",mBounceCombine=").append(mBounceCombine);
        sb.append("}");
        return sb.toString();
    }
}
