/*
 * Immutable holder pairing a product id string with an integer category id, plus its own integer
 * id and a weight; the constructor stores the four values unchanged.
 */
package com.branotor.VisualCommerceCPP;

public final class DataProductCategory
{
	public DataProductCategory(final int id, final String productId,
			final int categoryId, final int weight) {
		
		mId 		= id;
		mProductid 	= productId;
		mCategoryid = categoryId;
		mWeight 	= weight;
	}
	
	public int getCategoryid() {
		return mCategoryid;
	}
	public int getId() {
		return mId;
	}
	public String getProductid() {
		return mProductid;
	}
	public int getWeight() {
		return mWeight;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		StringBuilder builder = new StringBuilder();
		
		builder.append("DataProductCategory{");
		builder.append("mId=");
		builder.append(mId);
		builder.append(",mProductid=");
		builder.append(mProductid);
		builder.append(",mCategoryid=");
		builder.append(mCategoryid);
		builder.append(",mWeight=");
		builder.append(mWeight);
		builder.append("}");

		return builder.toString();
	}
	
	/**
	 * These fields are package-private as well as final, so classes in this package can read them
	 * directly without the getters but cannot reassign them.
	 */
	final int mId;
	final String mProductid;
	final int mCategoryid;
	final int mWeight;
}
