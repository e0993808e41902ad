// Stand-in for the Facebook SDK 3.x OpenGraphAction (absent from the served 16.x SDK).
package com.facebook.model;

public interface OpenGraphAction extends GraphObject {
    String getType();

    void setType(String type);
}
