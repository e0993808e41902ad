// Stand-in for the Facebook SDK 3.x SessionDefaultAudience (absent from the served 16.x SDK).
package com.facebook;

public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
