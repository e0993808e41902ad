// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, served by no registry): plain, it loads no ad,
// so the app's no-ad paths run. Only the members the app and its vendored Greystripe adapter call.
package com.admarvel.android.ads;

public class AdMarvelAd {
    public enum AdType { SDKCALL, ERROR }

    private String pubId;
    private AdType adType = AdType.SDKCALL;
    private int errorCode;
    private String errorReason;
    private boolean test;

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
