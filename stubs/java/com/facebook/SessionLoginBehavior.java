// Stand-in for the Facebook SDK 3.x SessionLoginBehavior (absent from the served 16.x SDK).
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
