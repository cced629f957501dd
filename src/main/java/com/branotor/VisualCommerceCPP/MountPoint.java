/*
 * An immutable holder: the constructor stores its four arguments as given and each getter returns
 * its field. The two lists are kept by reference, not copied, so a caller that later edits a list
 * it passed in changes what the getters return.
 */
package com.branotor.VisualCommerceCPP;

import java.util.ArrayList;

/** Where a step's product is mounted, which connectors it offers and the surfaces it can carry. */
public final class MountPoint {
    final DataAssemblyWizardStepMountPoint mDataAssemblyWizardStepMountPoint;
    final DataConnectorType mConnectorType;
    final ArrayList<DataConnectorType> mCompatibleConnectorTypes;
    final ArrayList<ComposeSurfaceBounds> mComposeSurfaceBounds;

    /**
     * No argument is checked here; a null passed in is stored and later returned as null.
     */
    public MountPoint(DataAssemblyWizardStepMountPoint dataAssemblyWizardStepMountPoint, DataConnectorType connectorType, ArrayList<DataConnectorType> compatibleConnectorTypes, ArrayList<ComposeSurfaceBounds> composeSurfaceBounds) {
        mDataAssemblyWizardStepMountPoint = dataAssemblyWizardStepMountPoint;
        mConnectorType = connectorType;
        mCompatibleConnectorTypes = compatibleConnectorTypes;
        mComposeSurfaceBounds = composeSurfaceBounds;
    }

    public DataAssemblyWizardStepMountPoint getDataAssemblyWizardStepMountPoint() { return mDataAssemblyWizardStepMountPoint; }

    public DataConnectorType getConnectorType() { return mConnectorType; }

    public ArrayList<DataConnectorType> getCompatibleConnectorTypes() { return mCompatibleConnectorTypes; }

    public ArrayList<ComposeSurfaceBounds> getComposeSurfaceBounds() { return mComposeSurfaceBounds; }
}
