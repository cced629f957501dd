/*
 * Immutable record of five values: the constructor copies its arguments into final fields, the
 * getters return them unchanged, and toString prints them in a fixed order. No argument is
 * checked, so null strings are stored as given.
 */
package com.branotor.VisualCommerceCPP;

public final class DataProductAssembly
{
	public DataProductAssembly(final int id, final String baseProductId,
			final int wizardStepId, final String selectedProductId,
			final String productId) {
		
		mId 				= id;
		mBaseProductId 		= baseProductId;
		mWizardStepId 		= wizardStepId;
		mSelectedProductId 	= selectedProductId;
		mProductId 			= productId;
	}
	
	public String getBaseProductId() {
		return mBaseProductId;
	}
	public int getId() {
		return mId;
	}
	public String getProductId() {
		return mProductId;
	}
	public String getSelectedProductId() {
		return mSelectedProductId;
	}
	public int getWizardStepId() {
		return mWizardStepId;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		StringBuilder builder = new StringBuilder();
		
		// Fields print in constructor order; a null string prints as null, so id 2 with a null
		// base product id begins DataProductAssembly{mId=2,mBaseProductId=null,...}.
		builder.append("DataProductAssembly{");
		builder.append("mId=");
		builder.append(mId);
		builder.append(",mBaseProductId=");
		builder.append(mBaseProductId);
		builder.append(",mWizardStepId=");
		builder.append(mWizardStepId);
		builder.append(",mSelectedProductId=");
		builder.append(mSelectedProductId);
		builder.append(",mProductId=");
		builder.append(mProductId);
		builder.append("}");

		return builder.toString();
	}

	final int mId;
	final String mBaseProductId;
	final int mWizardStepId;
	final String mSelectedProductId;
	final String mProductId;
}
