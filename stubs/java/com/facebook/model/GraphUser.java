// Stand-in for the Facebook SDK 3.x GraphUser (absent from the served 16.x SDK): the members the
// app reads.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();

    String getBirthday();
}
