/*
 * Holds one named data entry: an int id, a one-byte version, a name, a library name, a class name
 * and the data itself as a string. The constructor stores each argument unchecked into final
 * fields, the getters return them unchanged, and toString prints all of them.
 */
package com.branotor.VisualCommerceCPP;

public final class DataProceduralGenerationData {
    final int mId;
    /**
     * The version is a signed byte, limited to -128 through 127.
     */
    final byte mVersion;
    final String mName;
    final String mDataLibraryName;
    final String mDataClassName;
    /**
     * The data is kept as a single string, and nothing here parses or checks it.
     */
    final String mData;
    public DataProceduralGenerationData(int id,
                                        byte version,
                                        String name,
                                        String dataLibraryName,
                                        String dataClassName,
                                        String data
    ) {
        this.mId = id;
        this.mVersion = version;
        this.mName = name;
        this.mDataLibraryName = dataLibraryName;
        this.mDataClassName = dataClassName;
        this.mData = data;
    }
    public String getData() {
        return mData;
    }
    public String getDataClassName() {
        return mDataClassName;
    }
    public String getDataLibraryName() {
        return mDataLibraryName;
    }
    public int getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }
    public byte getVersion() {
        return mVersion;
    }
    @Override
    public String toString() {
        // The full data string goes into the output, so a long value gives an equally long line.
        StringBuilder sb = new StringBuilder();
        sb.append("DataProceduralGenerationData");
        sb.append("{");
        sb.append("mId=").append(mId);
        sb.append(",mVersion=").append(mVersion);
        sb.append(",mName=").append(mName);
        sb.append(",mDataLibraryName=").append(mDataLibraryName);
        sb.append(",mDataClassName=").append(mDataClassName);
        sb.append(",mData=").append(mData);
        sb.append("}");
        return sb.toString();
    }
}
