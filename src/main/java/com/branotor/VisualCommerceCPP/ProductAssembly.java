/*
 * Pairs an assembly step with the product chosen for it, fixed at construction. Since a Product
 * holds a list of these, products nest into a tree of selections.
 */
package com.branotor.VisualCommerceCPP;

/** The product selected for one assembly step of its parent. */
public final class ProductAssembly {
    final AssemblyWizardStep mAssemblyWizardStep;
    final Product mSelectedProduct;

    public ProductAssembly(AssemblyWizardStep assemblyWizardStep, Product selectedProduct) {
        mAssemblyWizardStep = assemblyWizardStep;
        mSelectedProduct = selectedProduct;
    }

    public AssemblyWizardStep getAssemblyWizardStep() { return mAssemblyWizardStep; }

    public Product getSelectedProduct() { return mSelectedProduct; }
}
