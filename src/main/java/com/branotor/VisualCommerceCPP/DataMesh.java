/*
 * Holds the values of one mesh record: an identifier string, submesh, vertex and triangle counts,
 * a pivot position with rotation and scale, two separate sets of bounds, and collider, light and
 * material strings. The constructor stores its 27 arguments as they are, with no checks, into
 * final fields that are either primitives or String, so an instance never changes after it is
 * built. The getters return those fields unchanged, and toString joins all of them into one line
 * of text.
 */
package com.branotor.VisualCommerceCPP;

public final class DataMesh {
    /**
     * Every field is package-private as well as final, so other classes in this package can read
     * it directly without going through the getter.
     */
    final String mVcn;
    /**
     * A byte holds only -128 to 127, so a caller with an int count must cast it down before
     * passing it in.
     */
    final byte mSubmeshCount;
    final String mColliderType;
    final String mLightType;
    final String mLightStyle;
    /**
     * The vertex and triangle counts are stored exactly as given; nothing checks that they are
     * non-negative or consistent with each other.
     */
    final int mVertCount;
    final int mTriCount;
    final float mPivotX;
    final float mPivotY;
    final float mPivotZ;
    /**
     * Width, height and depth are kept apart from the model-space centre and size below, and no
     * code here derives one set from the other.
     */
    final float mBoundsWidth;
    final float mBoundsHeight;
    final float mBoundsDepth;
    final float mModelSpaceBoundsCenterX;
    final float mModelSpaceBoundsCenterY;
    final float mModelSpaceBoundsCenterZ;
    final float mModelSpaceBoundsSizeX;
    final float mModelSpaceBoundsSizeY;
    final float mModelSpaceBoundsSizeZ;
    /**
     * The rotation is held as four parts, and the constructor takes them with W first, then X, Y
     * and Z.
     */
    final float mPivotRotationW;
    final float mPivotRotationX;
    final float mPivotRotationY;
    final float mPivotRotationZ;
    final float mPivotScaleX;
    final float mPivotScaleY;
    final float mPivotScaleZ;
    final String mMaterialVcn;
    /**
     * Arguments are positional, and most are adjacent floats, so swapping two of them (for example
     * pivotY and pivotZ) still compiles and silently stores wrong values; null strings are
     * accepted and kept.
     */
    public DataMesh(
            String vcn,
            byte submeshCount,
            String colliderType,
            String lightType,
            String lightStyle,
            int vertCount,
            int triCount,
            float pivotX,
            float pivotY,
            float pivotZ,
            float boundsWidth,
            float boundsHeight,
            float boundsDepth,
            float modelSpaceBoundsCenterX,
            float modelSpaceBoundsCenterY,
            float modelSpaceBoundsCenterZ,
            float modelSpaceBoundsSizeX,
            float modelSpaceBoundsSizeY,
            float modelSpaceBoundsSizeZ,
            float pivotRotationW,
            float pivotRotationX,
            float pivotRotationY,
            float pivotRotationZ,
            float pivotScaleX,
            float pivotScaleY,
            float pivotScaleZ,
            String materialVcn
    ) {
        this.mVcn = vcn;
        this.mSubmeshCount = submeshCount;
        this.mColliderType = colliderType;
        this.mLightType = lightType;
        this.mLightStyle = lightStyle;
        this.mVertCount = vertCount;
        this.mTriCount = triCount;
        this.mPivotX = pivotX;
        this.mPivotY = pivotY;
        this.mPivotZ = pivotZ;
        this.mBoundsWidth = boundsWidth;
        this.mBoundsHeight = boundsHeight;
        this.mBoundsDepth = boundsDepth;
        this.mModelSpaceBoundsCenterX = modelSpaceBoundsCenterX;
        this.mModelSpaceBoundsCenterY = modelSpaceBoundsCenterY;
        this.mModelSpaceBoundsCenterZ = modelSpaceBoundsCenterZ;
        this.mModelSpaceBoundsSizeX = modelSpaceBoundsSizeX;
        this.mModelSpaceBoundsSizeY = modelSpaceBoundsSizeY;
        this.mModelSpaceBoundsSizeZ = modelSpaceBoundsSizeZ;
        // W is copied first here, matching the parameter order rather than the X, Y, Z order used
        // for the position and scale.
        this.mPivotRotationW = pivotRotationW;
        this.mPivotRotationX = pivotRotationX;
        this.mPivotRotationY = pivotRotationY;
        this.mPivotRotationZ = pivotRotationZ;
        this.mPivotScaleX = pivotScaleX;
        this.mPivotScaleY = pivotScaleY;
        this.mPivotScaleZ = pivotScaleZ;
        this.mMaterialVcn = materialVcn;
    }
    /**
     * The getters are listed alphabetically rather than in field order, and each returns the
     * stored field with no copying or conversion.
     */
    public float getBoundsDepth() {
        return mBoundsDepth;
    }
    public float getBoundsHeight() {
        return mBoundsHeight;
    }
    public float getBoundsWidth() {
        return mBoundsWidth;
    }
    public String getColliderType() {
        return mColliderType;
    }
    public String getLightStyle() {
        return mLightStyle;
    }
    public String getLightType() {
        return mLightType;
    }
    public String getMaterialVcn() {
        return mMaterialVcn;
    }
    public float getModelSpaceBoundsCenterX() {
        return mModelSpaceBoundsCenterX;
    }
    public float getModelSpaceBoundsCenterY() {
        return mModelSpaceBoundsCenterY;
    }
    public float getModelSpaceBoundsCenterZ() {
        return mModelSpaceBoundsCenterZ;
    }
    public float getModelSpaceBoundsSizeX() {
        return mModelSpaceBoundsSizeX;
    }
    public float getModelSpaceBoundsSizeY() {
        return mModelSpaceBoundsSizeY;
    }
    public float getModelSpaceBoundsSizeZ() {
        return mModelSpaceBoundsSizeZ;
    }
    public float getPivotRotationW() {
        return mPivotRotationW;
    }
    public float getPivotRotationX() {
        return mPivotRotationX;
    }
    public float getPivotRotationY() {
        return mPivotRotationY;
    }
    public float getPivotRotationZ() {
        return mPivotRotationZ;
    }
    public float getPivotScaleX() {
        return mPivotScaleX;
    }
    public float getPivotScaleY() {
        return mPivotScaleY;
    }
    public float getPivotScaleZ() {
        return mPivotScaleZ;
    }
    public float getPivotX() {
        return mPivotX;
    }
    public float getPivotY() {
        return mPivotY;
    }
    public float getPivotZ() {
        return mPivotZ;
    }
    public byte getSubmeshCount() {
        return mSubmeshCount;
    }
    public int getTriCount() {
        return mTriCount;
    }
    public String getVcn() {
        return mVcn;
    }
    public int getVertCount() {
        return mVertCount;
    }
    @Override
    public String toString() {
        // Builds a text of the form DataMesh{mVcn=...,mSubmeshCount=...,...,mMaterialVcn=...},
        // listing the fields in declaration order with no spaces.
        StringBuilder sb = new StringBuilder();
        sb.append("DataMesh");
        sb.append("{");
        // A null string field is written as the text null rather than causing an exception.
        sb.append("mVcn=").append(mVcn);
        // The byte is widened to int when appended, so it prints as a decimal number such as 3 or
        // -1.
        sb.append(",mSubmeshCount=").append(mSubmeshCount);
        sb.append(",mColliderType=").append(mColliderType);
        sb.append(",mLightType=").append(mLightType);
        sb.append(",mLightStyle=").append(mLightStyle);
        sb.append(",mVertCount=").append(mVertCount);
        sb.append(",mTriCount=").append(mTriCount);
        // Floats print through Float.toString, so 1f shows as 1.0 and 0.0001f as 1.0E-4.
        sb.append(",mPivotX=").append(mPivotX);
        sb.append(",mPivotY=").append(mPivotY);
        sb.append(",mPivotZ=").append(mPivotZ);
        sb.append(",mBoundsWidth=").append(mBoundsWidth);
        sb.append(",mBoundsHeight=").append(mBoundsHeight);
        sb.append(",mBoundsDepth=").append(mBoundsDepth);
        sb.append(",mModelSpaceBoundsCenterX=").append(mModelSpaceBoundsCenterX);
        sb.append(",mModelSpaceBoundsCenterY=").append(mModelSpaceBoundsCenterY);
        sb.append(",mModelSpaceBoundsCenterZ=").append(mModelSpaceBoundsCenterZ);
        sb.append(",mModelSpaceBoundsSizeX=").append(mModelSpaceBoundsSizeX);
        sb.append(",mModelSpaceBoundsSizeY=").append(mModelSpaceBoundsSizeY);
        sb.append(",mModelSpaceBoundsSizeZ=").append(mModelSpaceBoundsSizeZ);
        sb.append(",mPivotRotationW=").append(mPivotRotationW);
        sb.append(",mPivotRotationX=").append(mPivotRotationX);
        sb.append(",mPivotRotationY=").append(mPivotRotationY);
        sb.append(",mPivotRotationZ=").append(mPivotRotationZ);
        sb.append(",mPivotScaleX=").append(mPivotScaleX);
        sb.append(",mPivotScaleY=").append(mPivotScaleY);
        sb.append(",mPivotScaleZ=").append(mPivotScaleZ);
        sb.append(",mMaterialVcn=").append(mMaterialVcn);
        sb.append("}");
        return sb.toString();
    }
}
