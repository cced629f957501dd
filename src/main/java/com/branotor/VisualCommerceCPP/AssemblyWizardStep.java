package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** One assembly step: its record, the MACs (mesh attach names) it applies to and its mount points. */
public final class AssemblyWizardStep {
    final DataAssemblyWizardStep mDataAssemblyWizardStep;
    final ArrayList<Mac> mMACs;
    final ArrayList<MountPoint> mMountPoints;

    public AssemblyWizardStep(DataAssemblyWizardStep dataAssemblyWizardStep, ArrayList<Mac> macs, ArrayList<MountPoint> mountPoints) {
        mDataAssemblyWizardStep = dataAssemblyWizardStep;
        mMACs = macs;
        mMountPoints = mountPoints;
    }

    public DataAssemblyWizardStep getDataAssemblyWizardStep() { return mDataAssemblyWizardStep; }

    public ArrayList<Mac> getMACs() { return mMACs; }

    public ArrayList<MountPoint> getMountPoints() { return mMountPoints; }
}
