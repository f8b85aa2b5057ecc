package com.fennolor.sharesdk;

/**
 * Content of one share. Each platform has its own subclass, built by that subclass's Builder.
 */
public abstract class ZLThirdSDKShareInfo {

    /**
     * The platform that shares it, one of ZLThirdSDKConstant.PLATFORM_TYPE_*.
     */
    public abstract int getPlatform();

    /**
     * The kind of share info, one of ZLThirdSDKConstant.SHARE_TYPE_*, which the platform checks
     * before casting.
     */
    public abstract int getType();
}
