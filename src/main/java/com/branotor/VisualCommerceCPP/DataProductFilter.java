/*
 * Immutable holder for a product filter: nine constructor arguments are kept in final fields, read
 * back through getters, and listed by toString. The id here is a string, while the related option
 * class keeps its own id as an int.
 */
package com.branotor.VisualCommerceCPP;

public final class DataProductFilter
{
	public DataProductFilter(final String id, final String filterName,
			final int filterOrder, final String displayIdiom,
			final String branotorFilterType, final int state,
			final String version, final String clientId,
			final String clientAppId)
	{
		// Arguments are stored without validation; because String is immutable, keeping the
		// caller's references cannot let the caller change these values later.
		mId 				= id;
		mFilterName 		= filterName;
		mFilterOrder 		= filterOrder;
		mDisplayIdiom 		= displayIdiom;
		mBranotorFilterType 	= branotorFilterType;
		mState 				= state;
		mVersion 			= version;
		mClientId 			= clientId;
		mClientAppId 		= clientAppId;
	}
	
	public String getClientAppId() {
		return mClientAppId;
	}
	public String getClientId() {
		return mClientId;
	}
	public String getDisplayIdiom() {
		return mDisplayIdiom;
	}
	public String getFilterName() {
		return mFilterName;
	}
	/**
	 * Returned exactly as passed in; this class neither sorts nor range-checks it, so negative or
	 * duplicate order values are kept.
	 */
	public int getFilterOrder() {
		return mFilterOrder;
	}
	public String getId() {
		return mId;
	}
	public String getBranotorFilterType() {
		return mBranotorFilterType;
	}
	public int getState() {
		return mState;
	}
	public String getVersion() {
		return mVersion;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		StringBuilder builder = new StringBuilder();
		
		// Output lists fields in declaration order, separated by commas without spaces; for
		// example id f1 and name Color begin DataProductFilter{mId=f1,mFilterName=Color,...}.
		builder.append("DataProductFilter{");
		builder.append("mId=");
		builder.append(mId);
		builder.append(",mFilterName=");
		builder.append(mFilterName);
		builder.append(",mFilterOrder=");
		builder.append(mFilterOrder);
		builder.append(",mDisplayIdiom=");
		builder.append(mDisplayIdiom);
		builder.append(",mBranotorFilterType=");
		builder.append(mBranotorFilterType);
		builder.append(",mState=");
		builder.append(mState);
		builder.append(",mVersion=");
		builder.append(mVersion);
		builder.append(",mClientId=");
		builder.append(mClientId);
		builder.append(",mClientAppId=");
		builder.append(mClientAppId);
		builder.append("}");

		return builder.toString();
	}

	final String mId;
	final String mFilterName;
	final int mFilterOrder;
	final String mDisplayIdiom;
	final String mBranotorFilterType;
	final int mState;
	final String mVersion;
	final String mClientId;
	final String mClientAppId;
}
