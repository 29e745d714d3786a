// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * Something shown on the map that a tap can select.
 */
public abstract class ViewObject {

    public enum ViewObjectType {
        USER_OBJECT
    }

    public abstract ViewObjectType getBaseType();
}
