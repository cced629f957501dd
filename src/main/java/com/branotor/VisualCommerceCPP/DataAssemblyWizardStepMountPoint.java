/*
 * Holds the placement and connector relationship of one mount point as seven plain values, stored
 * as passed and returned unchanged by the getters.
 */
package com.branotor.VisualCommerceCPP;

/** The record of a mount point: position, euler rotation in degrees and connector relationship (0..3). */
public final class DataAssemblyWizardStepMountPoint {
    final float mPositionX;
    final float mPositionY;
    final float mPositionZ;
    final float mEulerX;
    final float mEulerY;
    final float mEulerZ;
    /**
     * The constructor stores any int here without checking it against a range. BinaryReader passes
     * 0 when connectorRelationship is absent, as it does for every position and angle.
     */
    final int mConnectorRelationship;

    public DataAssemblyWizardStepMountPoint(float positionX, float positionY, float positionZ, float eulerX, float eulerY, float eulerZ, int connectorRelationship) {
        mPositionX = positionX;
        mPositionY = positionY;
        mPositionZ = positionZ;
        mEulerX = eulerX;
        mEulerY = eulerY;
        mEulerZ = eulerZ;
        mConnectorRelationship = connectorRelationship;
    }

    public float getPositionX() { return mPositionX; }

    public float getPositionY() { return mPositionY; }

    public float getPositionZ() { return mPositionZ; }

    public float getEulerX() { return mEulerX; }

    public float getEulerY() { return mEulerY; }

    public float getEulerZ() { return mEulerZ; }

    public int getConnectorRelationship() { return mConnectorRelationship; }
}
