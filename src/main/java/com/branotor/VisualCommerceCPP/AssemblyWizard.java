package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** The assembly steps of a product (legs, cushions, ...), in order. */
public final class AssemblyWizard {
    final ArrayList<AssemblyWizardStep> mAssemblyWizardSteps;

    public AssemblyWizard(ArrayList<AssemblyWizardStep> assemblyWizardSteps) {
        mAssemblyWizardSteps = assemblyWizardSteps;
    }

    public ArrayList<AssemblyWizardStep> getAssemblyWizardSteps() { return mAssemblyWizardSteps; }
}
