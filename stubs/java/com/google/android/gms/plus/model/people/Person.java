// Stand-in for Google+ Person (play-services-plus is not served): the members the app reads.
package com.google.android.gms.plus.model.people;

public interface Person {
    boolean hasNickname();

    String getNickname();
}
