/*
 * Immutable holder for one filter option, with its own integer id, a filter id string, an order, a
 * name, an image VCN string, a state, a version and a client app id. The constructor stores them
 * in final fields, the getters return them, and toString prints them.
 */
package com.branotor.VisualCommerceCPP;

public final class DataProductFilterOption
{
	public DataProductFilterOption(final int id, final String filterId,
			final int optionOrder, final String optionName,
			final String optionImageVcn, final int state,
			final String version, final String clientAppId)
	{
		// No argument is checked, so null strings and any int value, including a negative order or
		// state, are stored as given.
		mId 				= id;
		mFilterId 			= filterId;
		mOptionOrder 		= optionOrder;
		mOptionName 		= optionName;
		mOptionImageVcn 	= optionImageVcn;
		mState 				= state;
		mVersion 			= version;
		mClientAppId 		= clientAppId;
	}
	
	public String getClientAppId() {
		return mClientAppId;
	}
	public String getFilterId() {
		return mFilterId;
	}
	public int getId() {
		return mId;
	}
	public String getOptionImageVcn() {
		return mOptionImageVcn;
	}
	public String getOptionName() {
		return mOptionName;
	}
	public int getOptionOrder() {
		return mOptionOrder;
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
		
		// An int field prints as its decimal digits, so option order 2 appears as mOptionOrder=2,
		// and a null name appears as mOptionName=null.
		builder.append("DataProductFilterOption{");
		builder.append("mId=");
		builder.append(mId);
		builder.append(",mFilterId=");
		builder.append(mFilterId);
		builder.append(",mOptionOrder=");
		builder.append(mOptionOrder);
		builder.append(",mOptionName=");
		builder.append(mOptionName);
		builder.append(",mOptionImageVcn=");
		builder.append(mOptionImageVcn);
		builder.append(",mState=");
		builder.append(mState);
		builder.append(",mVersion=");
		builder.append(mVersion);
		builder.append(",mClientAppId=");
		builder.append(mClientAppId);
		builder.append("}");

		return builder.toString();
	}

	final int mId;
	final String mFilterId;
	final int mOptionOrder;
	final String mOptionName;
	final String mOptionImageVcn;
	final int mState;
	final String mVersion;
	final String mClientAppId;
}
