package com.ixtalor.sdk.open.api;

/**
 * @ClassName: OnBaseCallbacks
 * @PackageName: com.ixtalor.sdk.open.api
 */
public interface OnBaseCallbacks {

}
