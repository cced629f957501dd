package com.branotor.VisualCommerceCPP;

/**
 * DataProduct holds product data and provides access to it.
 */
public final class DataProduct
{
	/**
	 * DataProduct constructor.
	 * 
	 *  @param clientId 				-	the client ID
	 *  @param productId 				-	the product ID
	 *  @param clientProductId 			-	the client product ID
	 *  @param clientSku 				-	the client SKU
	 *  @param virtualProductVcn 		-	the VCN of the virtual product
	 *  @param name 					-	the product name
	 *  @param descr 					-	the product description
	 *  @param price 					-	the product price
	 *  @param productType 				- 	the product type
	 *  @param state 					-	the product state
	 *  @param popularity 				-	the product popularity
	 *  @param dimensions 				-	the product dimensions
	 *  @param color 					-	the product color
	 *  @param buyable 					-	whether the product is buyable
	 *  @param mfrNumber 				-	the product manufacturer number
	 *  @param mfrColor 				-	the product manufacturer color
	 *  @param sqFootage 				-	the product square footage
	 *  @param pricePerSqFoot 			-	the product price per square foot
	 *  @param brand 					-	the product brand
	 *  @param finish 					-	the product finish
	 *  @param url 						-	the product URL
	 *  @param rating 					-	the product rating
	 *  @param defAttrName1 			-	the name of the default product attribute 1
	 *  @param defAttrValue1 			-	the value of the default product attribute 1
	 *  @param defActionId1 			-	the action ID of the default product attribute 1 if
	 *  									it represents an action
	 *  @param defAttrMetadata1			- 	the product metadata for the default attribute 1
	 *  @param defAttrName2 			-	the name of the default product attribute 2
	 *  @param defAttrValue2 			-	the value of the default product attribute 2
	 *  @param defActionId2 			-	the action ID of the default product attribute 2 if
	 *  									it represents an action
	 *  @param defAttrMetadata2			- 	the product metadata for the default attribute 2
	 *  @param defAttrName3 			-	the name of the default product attribute 3
	 *  @param defAttrValue3 			-	the value of the default product attribute 3
	 *  @param defActionId3 			-	the action ID of the default product attribute 3 if
	 *  									it represents an action
	 *  @param defAttrMetadata3			- 	the product metadata for the default attribute 3
	 *  @param defAttrName4 			-	the name of the default product attribute 4
	 *  @param defAttrValue4 			-	the value of the default product attribute 4
	 *  @param defActionId4 			-	the action ID of the default product attribute 4 if
	 *  									it represents an action
	 *  @param defAttrMetadata4			- 	the product metadata for the default attribute 4
	 *  @param defAttrName5 			-	the name of the default product attribute 5
	 *  @param defAttrValue5 			-	the value of the default product attribute 5
	 *  @param defActionId5 			-	the action ID of the default product attribute 5 if
	 *  									it represents an action
	 *  @param defAttrMetadata5			- 	the product metadata for the default attribute 5
	 *  @param defAttrName6 			-	the name of the default product attribute 6
	 *  @param defAttrValue6  			-	the value of the default product attribute 6
	 *  @param defActionId6	 			-	the action ID of the default product attribute 6 if
	 *  									it represents an action
	 *  @param defAttrMetadata6			- 	the product metadata for the default attribute 6
	 *  @param length					-	the physical length of the product
	 *  @param width					-	the physical width of the product
	 *  @param height					-	the physical height of the product
	 *  @param approvedPlatforms		- 	the platforms on which the product is approved to
	 *  									be displayed
	 *  @param targetPlatforms 			-	the platforms on which the product is targeted to
	 *  									be displayed
	 *  @param rModelSpaceBoundsCenterX	-	the X value of the center of the bounding box of
	 *  									the model in the renderer's 3D space
	 *  @param rModelSpaceBoundsCenterY	-	the Y value of the center of the bounding box of
	 *  									the model in the renderer's 3D space
	 *  @param rModelSpaceBoundsCenterZ	-	the Z value of the center of the bounding box of
	 *  									the model in the renderer's 3D space
	 *  @param rModelSpaceBoundsSizeX	-	the X value of the size of the bounding box of the
	 *  									model in the renderer's 3D space
	 *  @param rModelSpaceBoundsSizeY	-	the Y value of the size of the bounding box of the
	 *  									model in the renderer's 3D space
	 *  @param rModelSpaceBoundsSizeZ	-	the Z value of the size of the bounding box of the
	 *  									model in the renderer's 3D space
	 *  @param modelSpaceBoundsDeltaXPositive-the difference between the positive X extent of
	 * 										the model and the bounding box in renderer space
     *  @param modelSpaceBoundsDeltaXNegative-the difference between the negative X extent of
     * 										the model and the bounding box in renderer space
     *  @param modelSpaceBoundsDeltaYPositive-the difference between the positive Y extent of
     * 										the model and the bounding box in renderer space
     *  @param modelSpaceBoundsDeltaYNegative-the difference between the negative Y extent of
     * 										the model and the bounding box in renderer space
     *  @param modelSpaceBoundsDeltaZPositive-the difference between the positive Z extent of
     * 										the model and the bounding box in renderer space
     *  @param modelSpaceBoundsDeltaZNegative-the difference between the negative Z extent of
     * 										the model and the bounding box in renderer space
	 *  @param rMac						-	the MAC address of the renderer containing an 
	 *  									up-to-date version of the product's model
	 *  @param rComposeSurfaceId		-	the compose surface ID of the renderer containing an 
	 *  									up-to-date version of the product's model
	 *  @param includeInBoundsCalc		-	whether the model referenced by this product may
	 *  									contribute to the compose surface bounds calculation
	 *  @param  isArCompatible			-	whether the product is AR compatible	
	 *  @param  isSearchable			-	whether you may search the product		
	 */
	public DataProduct(
			final String clientId, final String productId,
			final String clientProductId, final String clientSku,
			final String virtualProductVcn, final String name,
			final String descr, final float price,
			final String productType, final int state,
			final int popularity, final String dimensions,
			final String color, final boolean buyable,
			final String mfrNumber, final String mfrColor,
			final String sqFootage, final String pricePerSqFoot,
			final String brand, final String finish,
			final String url, final float rating,
			final String defAttrName1, final String defAttrValue1,
			final String defActionId1, final String defAttrMetadata1,
			final String defAttrName2, final String defAttrValue2,
			final String defActionId2, final String defAttrMetadata2,
			final String defAttrName3, final String defAttrValue3,
			final String defActionId3, final String defAttrMetadata3,
			final String defAttrName4, final String defAttrValue4,
			final String defActionId4, final String defAttrMetadata4,
			final String defAttrName5, final String defAttrValue5,
			final String defActionId5, final String defAttrMetadata5,
			final String defAttrName6, final String defAttrValue6,
			final String defActionId6, final String defAttrMetadata6,
			final float length, final float width, final float height, 
			final int approvedPlatforms, 
			final int targetPlatforms,
			final float rModelSpaceBoundsCenterX, 
			final float rModelSpaceBoundsCenterY, 
			final float rModelSpaceBoundsCenterZ,
			final float rModelSpaceBoundsSizeX, 
			final float rModelSpaceBoundsSizeY, 
			final float rModelSpaceBoundsSizeZ, 
			final float modelSpaceBoundsDeltaXPositive, 
			final float modelSpaceBoundsDeltaXNegative, 
			final float modelSpaceBoundsDeltaYPositive, 
			final float modelSpaceBoundsDeltaYNegative, 
			final float modelSpaceBoundsDeltaZPositive, 
			final float modelSpaceBoundsDeltaZNegative,
			final String rMac,
			final int rComposeSurfaceId,
			final boolean includeInBoundsCalc,
			final boolean isArCompatible,
			final boolean isSearchable) {
	    
		// Every argument is stored exactly as passed, with no null check, trimming or range check.
		// A null String or a negative size therefore reaches the getters and toString unchanged.
		// Arguments are matched by position only, and most neighbours share a type (long runs of
		// String, then long runs of float). Two swapped arguments still compile and silently land
		// in each other's field, so callers must keep to the parameter order exactly.
		mClientId = clientId;
		mProductId = productId;
		mClientProductId = clientProductId;
		mClientSku = clientSku;
		mVirtualProductVcn = virtualProductVcn;
		mName = name;
		mDescr = descr;
		mPrice = price;
		mProductType = productType;
		mState = state;
		mPopularity = popularity;
		mDimensions = dimensions;
		mColor = color;
		mBuyable = buyable;
		mMfrNumber = mfrNumber;
		mMfrColor = mfrColor;
		mSqFootage = sqFootage;
		mPricePerSqFoot = pricePerSqFoot;
		mBrand = brand;
		mFinish = finish;
		mUrl = url;
		mRating = rating;
		
		// The six default attribute slots each take four Strings, always in the order name, value,
		// action ID, metadata. Each slot is kept apart: a getter numbered 3 returns only what was
		// passed for slot 3. Nothing here checks that a slot's four values belong together, or
		// what an unused slot holds.
		mDefAttrName1 = defAttrName1;
		mDefAttrValue1 = defAttrValue1;
		mDefActionId1 = defActionId1;
		mDefAttrMetadata1 = defAttrMetadata1;
		
		mDefAttrName2 = defAttrName2;
		mDefAttrValue2 = defAttrValue2;
		mDefActionId2 = defActionId2;
		mDefAttrMetadata2 = defAttrMetadata2;
		
		mDefAttrName3 = defAttrName3;
		mDefAttrValue3 = defAttrValue3;
		mDefActionId3 = defActionId3;
		mDefAttrMetadata3 = defAttrMetadata3;
		
		mDefAttrName4 = defAttrName4;
		mDefAttrValue4 = defAttrValue4;
		mDefActionId4 = defActionId4;
		mDefAttrMetadata4 = defAttrMetadata4;
		
		mDefAttrName5 = defAttrName5;
		mDefAttrValue5 = defAttrValue5;
		mDefActionId5 = defActionId5;
		mDefAttrMetadata5 = defAttrMetadata5;
		
		mDefAttrName6 = defAttrName6;
		mDefAttrValue6 = defAttrValue6;
		mDefActionId6 = defActionId6;
		mDefAttrMetadata6 = defAttrMetadata6;
		
		// Length, width and height are separate floats, independent of the free-text dimensions
		// String. Nothing here ties the two together, so they can disagree.
		mLength = length;
		mWidth = width;
		mHeight = height;
		
		// Both platform values are plain ints stored as given. This class does not interpret,
		// combine or check them.
		mApprovedPlatforms = approvedPlatforms;
		mTargetPlatforms = targetPlatforms;
		
		// The renderer-space bounds are kept as a center and a size per axis. Each of the six
		// floats is stored as passed; no size is checked for sign.
		mRModelSpaceBoundsCenterX = rModelSpaceBoundsCenterX;
		mRModelSpaceBoundsCenterY = rModelSpaceBoundsCenterY;
		mRModelSpaceBoundsCenterZ = rModelSpaceBoundsCenterZ;
		mRModelSpaceBoundsSizeX = rModelSpaceBoundsSizeX;
		mRModelSpaceBoundsSizeY= rModelSpaceBoundsSizeY;
		mRModelSpaceBoundsSizeZ = rModelSpaceBoundsSizeZ;

		// The six deltas are stored independently of the center and size above. Nothing here
		// derives them from, or checks them against, those bounds.
		mModelSpaceBoundsDeltaXPositive = modelSpaceBoundsDeltaXPositive;
		mModelSpaceBoundsDeltaXNegative = modelSpaceBoundsDeltaXNegative;
		mModelSpaceBoundsDeltaYPositive = modelSpaceBoundsDeltaYPositive;
		mModelSpaceBoundsDeltaYNegative = modelSpaceBoundsDeltaYNegative;
		mModelSpaceBoundsDeltaZPositive = modelSpaceBoundsDeltaZPositive;
		mModelSpaceBoundsDeltaZNegative = modelSpaceBoundsDeltaZNegative;

		// The renderer MAC and compose surface ID are kept together as given and are never parsed
		// or validated in this class.
		mRMac = rMac;
		mRComposeSurfaceId = rComposeSurfaceId;
		mIncludeInBoundsCalc = includeInBoundsCalc;
		mIsArCompatible = isArCompatible;
		mIsSearchable = isSearchable;
	}
	
	/**
	 * @return		the platforms on which the product is approved to be displayed
	 */
	public int getApprovedPlatforms() {
		return mApprovedPlatforms;
	}

	/**
	 * @return		the product brand
	 */
	public String getBrand() {
		return mBrand;
	}

	/**
	 * @return		whether the product is buyable
	 */
	public boolean getBuyable() {
		return mBuyable;
	}

	/**
	 * @return		the client ID
	 */
	public String getClientId() {
		return mClientId;
	}

	/**
	 * @return		the client product ID
	 */
	public String getClientProductId() {
		return mClientProductId;
	}

	/**
	 * @return		the client SKU
	 */
	public String getClientSku() {
		return mClientSku;
	}

	/**
	 * @return		the product color
	 */
	public String getColor() {
		return mColor;
	}

	/**
	 * @return		the action ID of the default product attribute 1 if it is an action
	 */
	public String getDefActionId1() {
		return mDefActionId1;
	}

	/**
	 * @return		the action ID of the default product attribute 2 if it is an action
	 */
	public String getDefActionId2() {
		return mDefActionId2;
	}

	/**
	 * @return		the action ID of the default product attribute 3 if it is an action
	 */
	public String getDefActionId3() {
		return mDefActionId3;
	}

	/**
	 * @return		the action ID of the default product attribute 4 if it is an action
	 */
	public String getDefActionId4() {
		return mDefActionId4;
	}

	/**
	 * @return		the action ID of the default product attribute 5 if it is an action
	 */
	public String getDefActionId5() {
		return mDefActionId5;
	}

	/**
	 * @return		the action ID of the default product attribute 6 if it is an action
	 */
	public String getDefActionId6() {
		return mDefActionId6;
	}

	/**
	 * @return		the product metadata for the default attribute 1
	 */
	public String getDefAttrMetadata1() {
		return mDefAttrMetadata1;
	}

	/**
	 * @return		the product metadata for the default attribute 2
	 */
	public String getDefAttrMetadata2() {
		return mDefAttrMetadata2;
	}

	/**
	 * @return		the product metadata for the default attribute 3
	 */
	public String getDefAttrMetadata3() {
		return mDefAttrMetadata3;
	}

	/**
	 * @return		the product metadata for the default attribute 4
	 */
	public String getDefAttrMetadata4() {
		return mDefAttrMetadata4;
	}

	/**
	 * @return		the product metadata for the default attribute 5
	 */
	public String getDefAttrMetadata5() {
		return mDefAttrMetadata5;
	}

	/**
	 * @return		the product metadata for the default attribute 6
	 */
	public String getDefAttrMetadata6() {
		return mDefAttrMetadata6;
	}

	/**
	 * @return		the name of the default product attribute 1
	 */
	public String getDefAttrName1() {
		return mDefAttrName1;
	}

	/**
	 * @return		the name of the default product attribute 2
	 */
	public String getDefAttrName2() {
		return mDefAttrName2;
	}

	/**
	 * @return		the name of the default product attribute 3
	 */
	public String getDefAttrName3() {
		return mDefAttrName3;
	}

	/**
	 * @return		the name of the default product attribute 4
	 */
	public String getDefAttrName4() {
		return mDefAttrName4;
	}

	/**
	 * @return		the name of the default product attribute 5
	 */
	public String getDefAttrName5() {
		return mDefAttrName5;
	}

	/**
	 * @return		the name of the default product attribute 6
	 */
	public String getDefAttrName6() {
		return mDefAttrName6;
	}

	/**
	 * @return		the value of the default product attribute 1
	 */
	public String getDefAttrValue1() {
		return mDefAttrValue1;
	}

	/**
	 * @return		the value of the default product attribute 2
	 */
	public String getDefAttrValue2() {
		return mDefAttrValue2;
	}

	/**
	 * @return		the value of the default product attribute 3
	 */
	public String getDefAttrValue3() {
		return mDefAttrValue3;
	}

	/**
	 * @return		the value of the default product attribute 4
	 */
	public String getDefAttrValue4() {
		return mDefAttrValue4;
	}

	/**
	 * @return		the value of the default product attribute 5
	 */
	public String getDefAttrValue5() {
		return mDefAttrValue5;
	}

	/**
	 * @return		the value of the default product attribute 6
	 */
	public String getDefAttrValue6() {
		return mDefAttrValue6;
	}
	/**
	 * @return		the product description
	 */
	public String getDescr() {
		return mDescr;
	}

	/**
	 * @return		the product dimensions
	 */
	public String getDimensions() {
		return mDimensions;
	}

	/**
	 * @return		the product finish
	 */
	public String getFinish() {
		return mFinish;
	}

	/**
	 * @return		the physical height of the product
	 */
	public float getHeight() {
		return mHeight;
	}

	/**
	 * @return		whether the model referenced by this product may contribute to the
	 * 				compose surface bounds calculation
	 */
	public boolean getIncludeInBoundsCalc() {
		return mIncludeInBoundsCalc;
	}
	
	/**
	 * @return		whether the product is AR compatible
	 */
	public boolean getIsArCompatible() {
		return mIsArCompatible;
	}
	
	/**
	 * @return		whether you may search the product
	 */
	public boolean getIsSearchable() {
		return mIsSearchable;
	}

	/**
	 * @return		the physical length of the product
	 */
	public float getLength() {
		return mLength;
	}
	
	/**
	 * @return		the product manufacturer color
	 */
	public String getMfrColor() {
		return mMfrColor;
	}
	
	/**
	 * @return		the product manufacturer number
	 */
	public String getMfrNumber() {
		return mMfrNumber;
	}
	
	/**
	 * @return		the difference between the negative X extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaXNegative() {
		return mModelSpaceBoundsDeltaXNegative;
	}

	/**
	 * @return		the difference between the positive X extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaXPositive() {
		return mModelSpaceBoundsDeltaXPositive;
	}

	/**
	 * @return		the difference between the negative Y extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaYNegative() {
		return mModelSpaceBoundsDeltaYNegative;
	}

	/**
	 * @return		the difference between the positive Y extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaYPositive() {
		return mModelSpaceBoundsDeltaYPositive;
	}

	/**
	 * @return		the difference between the negative Z extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaZNegative() {
		return mModelSpaceBoundsDeltaZNegative;
	}

	/**
	 * @return		the difference between the positive Z extent of the model and the
	 * 				bounding box in renderer space
	 */
	public float getModelSpaceBoundsDeltaZPositive() {
		return mModelSpaceBoundsDeltaZPositive;
	}

	/**
	 * @return		the product name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return		the product popularity 
	 */
	public int getPopularity() {
		return mPopularity;
	}

	/**
	 * @return		the product price
	 */
	public float getPrice() {
		return mPrice;
	}

	/**
	 * @return		the product price per square foot
	 */
	public String getPricePerSqFoot() {
		// Price per square foot is a String, unlike the float price, so any arithmetic on it first
		// needs parsing by the caller.
		return mPricePerSqFoot;
	}

	/**
	 * @return		the product ID
	 */
	public String getProductId() {
		return mProductId;
	}
	
	/**
	 * @return		the product type
	 */
	public String getProductType() {
		return mProductType;
	}
	
	/**
	 * @return		the compose surface ID of the renderer containing an up-to-date
	 * 				version of the product's model.
	 */
	public int getRComposeSurfaceId() {
		return mRComposeSurfaceId;
	}

	/**
	 * @return		the MAC address of the renderer containing an up-to-date version
	 * 				of the product's model.
	 */
	public String getRMac() {
		return mRMac;
	}

	/**
	 * @return		the X value of the center of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsCenterX() {
		return mRModelSpaceBoundsCenterX;
	}

	/**
	 * @return		the Y value of the center of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsCenterY() {
		return mRModelSpaceBoundsCenterY;
	}

	/**
	 * @return		the Z value of the center of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsCenterZ() {
		return mRModelSpaceBoundsCenterZ;
	}

	/**
	 * @return		the X value of the size of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsSizeX() {
		return mRModelSpaceBoundsSizeX;
	}

	/**
	 * @return		the Y value of the size of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsSizeY() {
		return mRModelSpaceBoundsSizeY;
	}

	/**
	 * @return		the Z value of the size of the product bounding box in the renderer
	 * 				space.
	 */
	public float getRModelSpaceBoundsSizeZ() {
		return mRModelSpaceBoundsSizeZ;
	}

	/**
	 * @return		the product rating
	 */
	public float getRating() {
		return mRating;
	}

	/**
	 * @return		the product square footage
	 */
	public String getSqFootage() {
		// Square footage is a String, not a number; the same parsing applies before any
		// calculation.
		return mSqFootage;
	}

	/**
	 * @return		the product state
	 */
	public int getState() {
		return mState;
	}

	/**
	 * @return		the platforms on which the product is targeted to be displayed.
	 */
	public int getTargetPlatforms() {
		return mTargetPlatforms;
	}
	
	/**
	 * @return		the product URL
	 */
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * @return		the product virtual product VCN
	 */
	public String getVirtualProductVcn() {
		return mVirtualProductVcn;
	}	
	
	/**
	 * @return		the physical width of the product
	 */
	public float getWidth() {
		return mWidth;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		// Fields are written in constructor order, not in the alphabetical order of the getters.
		// When a field is added, the constructor, the field list and this method all need the new
		// entry.
		StringBuilder builder = new StringBuilder();
		
		// The output has the form DataProduct{mClientId=...,mProductId=...} with no spaces. String
		// values are neither quoted nor escaped, and a null String is appended as the text "null".
		// The result cannot be split back into fields reliably when a value contains ',', '=' or
		// '}'. A null field also looks the same as the string "null".
		builder.append("DataProduct{");
		builder.append("mClientId=");
		builder.append(mClientId);
		builder.append(",mProductId=");
		builder.append(mProductId);
		builder.append(",mClientProductId=");
		builder.append(mClientProductId);
		builder.append(",mClientSku=");
		builder.append(mClientSku);
		builder.append(",mVirtualProductVcn=");
		builder.append(mVirtualProductVcn);
		builder.append(",mName=");
		builder.append(mName);
		builder.append(",mDescr=");
		builder.append(mDescr);
		builder.append(",mPrice=");
		// Floats are appended through their standard String form, so 12.5f prints as 12.5, a whole
		// value such as 20f prints as 20.0, and NaN and infinities print as NaN and Infinity.
		builder.append(mPrice);
		builder.append(",mProductType=");
		builder.append(mProductType);
		builder.append(",mState=");
		builder.append(mState);
		builder.append(",mPopularity=");
		builder.append(mPopularity);
		builder.append(",mDimensions=");
		builder.append(mDimensions);
		builder.append(",mColor=");
		builder.append(mColor);
		builder.append(",mBuyable=");
		// Booleans print as true or false.
		builder.append(mBuyable);
		builder.append(",mMfrNumber=");
		builder.append(mMfrNumber);
		builder.append(",mMfrColor=");
		builder.append(mMfrColor);
		builder.append(",mSqFootage=");
		builder.append(mSqFootage);
		builder.append(",mPricePerSqFoot=");
		builder.append(mPricePerSqFoot);
		builder.append(",mBrand=");
		builder.append(mBrand);
		builder.append(",mFinish=");
		builder.append(mFinish);
		builder.append(",mUrl=");
		builder.append(mUrl);
		builder.append(",mRating=");
		builder.append(mRating);

		// Each slot prints its four values in the same name, value, action ID, metadata order used
		// by the constructor.
		builder.append(",mDefAttrName1=");
		builder.append(mDefAttrName1);
		builder.append(",mDefAttrValue1=");
		builder.append(mDefAttrValue1);
		builder.append(",mDefActionId1=");
		builder.append(mDefActionId1);
		builder.append(",mDefAttrMetadata1=");
		builder.append(mDefAttrMetadata1);
		
		builder.append(",mDefAttrName2=");
		builder.append(mDefAttrName2);
		builder.append(",mDefAttrValue2=");
		builder.append(mDefAttrValue2);
		builder.append(",mDefActionId2=");
		builder.append(mDefActionId2);
		builder.append(",mDefAttrMetadata2=");
		builder.append(mDefAttrMetadata2);
		
		builder.append(",mDefAttrName3=");
		builder.append(mDefAttrName3);
		builder.append(",mDefAttrValue3=");
		builder.append(mDefAttrValue3);
		builder.append(",mDefActionId3=");
		builder.append(mDefActionId3);
		builder.append(",mDefAttrMetadata3=");
		builder.append(mDefAttrMetadata3);
		
		builder.append(",mDefAttrName4=");
		builder.append(mDefAttrName4);
		builder.append(",mDefAttrValue4=");
		builder.append(mDefAttrValue4);
		builder.append(",mDefActionId4=");
		builder.append(mDefActionId4);
		builder.append(",mDefAttrMetadata4=");
		builder.append(mDefAttrMetadata4);
		
		builder.append(",mDefAttrName5=");
		builder.append(mDefAttrName5);
		builder.append(",mDefAttrValue5=");
		builder.append(mDefAttrValue5);
		builder.append(",mDefActionId5=");
		builder.append(mDefActionId5);
		builder.append(",mDefAttrMetadata5=");
		builder.append(mDefAttrMetadata5);
		
		builder.append(",mDefAttrName6=");
		builder.append(mDefAttrName6);
		builder.append(",mDefAttrValue6=");
		builder.append(mDefAttrValue6);
		builder.append(",mDefActionId6=");
		builder.append(mDefActionId6);
		builder.append(",mDefAttrMetadata6=");
		builder.append(mDefAttrMetadata6);

		builder.append(",mLength=");
		builder.append(mLength);
		builder.append(",mWidth=");
		builder.append(mWidth);
		builder.append(",mHeight=");
		builder.append(mHeight);

		builder.append(",mApprovedPlatforms=");
		builder.append(mApprovedPlatforms);
		builder.append(",mTargetPlatforms=");
		builder.append(mTargetPlatforms);

		builder.append(",mRModelSpaceBoundsCenterX=");
		builder.append(mRModelSpaceBoundsCenterX);
		builder.append(",mRModelSpaceBoundsCenterY=");
		builder.append(mRModelSpaceBoundsCenterY);
		builder.append(",mRModelSpaceBoundsCenterZ=");
		builder.append(mRModelSpaceBoundsCenterZ);
		builder.append(",mRModelSpaceBoundsSizeX=");
		builder.append(mRModelSpaceBoundsSizeX);
		builder.append(",mRModelSpaceBoundsSizeY=");
		builder.append(mRModelSpaceBoundsSizeY);
		builder.append(",mRModelSpaceBoundsSizeZ=");
		builder.append(mRModelSpaceBoundsSizeZ);

		builder.append(",mModelSpaceBoundsDeltaXPositive=");
		builder.append(mModelSpaceBoundsDeltaXPositive);
		builder.append(",mModelSpaceBoundsDeltaXNegative=");
		builder.append(mModelSpaceBoundsDeltaXNegative);
		builder.append(",mModelSpaceBoundsDeltaYPositive=");
		builder.append(mModelSpaceBoundsDeltaYPositive);
		builder.append(",mModelSpaceBoundsDeltaYNegative=");
		builder.append(mModelSpaceBoundsDeltaYNegative);
		builder.append(",mModelSpaceBoundsDeltaZPositive=");
		builder.append(mModelSpaceBoundsDeltaZPositive);
		builder.append(",mModelSpaceBoundsDeltaZNegative=");
		builder.append(mModelSpaceBoundsDeltaZNegative);

		builder.append(",mRMac=");
		builder.append(mRMac);
		builder.append(",mRComposeSurfaceId=");
		builder.append(mRComposeSurfaceId);

		builder.append(",mIncludeInBoundsCalc=");
		builder.append(mIncludeInBoundsCalc);

		builder.append(",mIsArCompatible=");
		builder.append(mIsArCompatible);
		
		builder.append(",mIsSearchable=");
		builder.append(mIsSearchable);
		
		// The closing brace is always appended, even when every field is null.
		builder.append("}");
		
		return builder.toString();
	}
	
	/**
	 * All fields are final and package-private. They are set once in the constructor and can be
	 * read directly by other classes in this package without going through the getters. Every
	 * reference field is a String, so an instance cannot be changed after construction.
	 */
	final String mClientId;
	final String mProductId;
	final String mClientProductId;
	final String mClientSku;
	final String mVirtualProductVcn;
	final String mName;
	final String mDescr;
	final float mPrice;
	final String mProductType;
	final int mState;
	final int mPopularity;

	final String mDimensions;
	final String mColor;
	final boolean mBuyable;

	final String mMfrNumber;
	final String mMfrColor;
	final String mSqFootage;
	final String mPricePerSqFoot;
	final String mBrand;
	final String mFinish;
	final String mUrl;
	final float mRating;
	
	/**
	 * Fields for the six default attribute slots are grouped by slot, four per slot, matching the
	 * constructor.
	 */
	final String mDefAttrName1;
	final String mDefAttrValue1;
	final String mDefActionId1;
	final String mDefAttrMetadata1;
	
	final String mDefAttrName2;
	final String mDefAttrValue2;
	final String mDefActionId2;
	final String mDefAttrMetadata2;
	
	final String mDefAttrName3;
	final String mDefAttrValue3;
	final String mDefActionId3;
	final String mDefAttrMetadata3;
	
	final String mDefAttrName4;
	final String mDefAttrValue4;
	final String mDefActionId4;
	final String mDefAttrMetadata4;
	
	final String mDefAttrName5;
	final String mDefAttrValue5;
	final String mDefActionId5;
	final String mDefAttrMetadata5;
	
	final String mDefAttrName6;
	final String mDefAttrValue6;
	final String mDefActionId6;
	final String mDefAttrMetadata6;
	
	final float mLength;
	final float mWidth;
	final float mHeight;

	final int mApprovedPlatforms;
	final int mTargetPlatforms;
	
	/**
	 * Center and size in renderer space, one value per axis.
	 */
	final float mRModelSpaceBoundsCenterX;
	final float mRModelSpaceBoundsCenterY;
	final float mRModelSpaceBoundsCenterZ;
	final float mRModelSpaceBoundsSizeX;
	final float mRModelSpaceBoundsSizeY;
	final float mRModelSpaceBoundsSizeZ;

	final float mModelSpaceBoundsDeltaXPositive;
	final float mModelSpaceBoundsDeltaXNegative;
	final float mModelSpaceBoundsDeltaYPositive;
	final float mModelSpaceBoundsDeltaYNegative;
	final float mModelSpaceBoundsDeltaZPositive;
	final float mModelSpaceBoundsDeltaZNegative;

	final String mRMac;
	final int mRComposeSurfaceId;

	final boolean mIncludeInBoundsCalc;
	
	final boolean mIsArCompatible;
	final boolean mIsSearchable;
}
