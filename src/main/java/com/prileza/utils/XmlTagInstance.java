/*
 * Java wrapper around a native XML tag pointer given by the caller; it reads and writes numeric,
 * string and enum attributes by ID and looks up, adds and removes child tags. Child lookups wrap
 * each non-zero native pointer in a new wrapper.
 */
package com.prileza.utils;

public class XmlTagInstance {
    private long mNativePtr;

	public native int getId();

	/**
	 * The numeric and enum getters take an item index; their setters do not.
	 */
	public native int getNumericAttributeValue(int attributeID, int item);
	public native void setNumericAttributeValue(int attributeID, int value);
	public native String getStringAttributeValue(int attributeID);
	public native void setStringAttributeValue(int attributeID, String value);
	public native int getEnumAttributeValue(int attributeID, int item);
	public native void setEnumAttributeValue(int attributeID, int enumID);

	public native int getNumAttributesString();
	public native int getNumAttributesNumber();
	
	public native int getNumChildren();
	public native int getNumChildTagsOfType(int type);

    private native long nativeGetFirstChildTagOfType(int tag_id);
    private native long nativeGetChildTagOfTypeWithIndex(int tag_id, int index);
    private native int nativeRemoveTag(long tag_ptr);
    public native int addTag(int tag_id);
    
    private native void nativeCreate();
    private native void nativeDestroy();

    public   XmlTagInstance(long nativePtr) {
        mNativePtr = nativePtr;
        nativeCreate();
    }
    
    public void destroy() {
        if (mNativePtr != 0) {
            nativeDestroy();
        }
    }

    public XmlTagInstance getFirstChildTagOfType(int tag_id) {
    	long child_native_ptr = nativeGetFirstChildTagOfType(tag_id);
    	// A 0 pointer means no such child and yields null; each call builds a new wrapper, so
    	// repeated lookups give distinct objects for one native tag.
    	return (child_native_ptr == 0) ? (null) : (new XmlTagInstance(child_native_ptr));
    }

    public XmlTagInstance getChildTagOfTypeWithIndex(int tag_id, int index) {
    	long child_native_ptr = nativeGetChildTagOfTypeWithIndex(tag_id, index);
    	return (child_native_ptr == 0) ? (null) : (new XmlTagInstance(child_native_ptr));
    }

    public int removeTag(XmlTagInstance tag) {
    	// tag must be non-null; only its pointer, not the wrapper, reaches native code.
    	return nativeRemoveTag(tag.mNativePtr);
    }
}
