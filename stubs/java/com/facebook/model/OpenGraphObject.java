// Stand-in for the Facebook SDK 3.x OpenGraphObject (absent from the served 16.x SDK).
// Factory.createForPost makes a new object of the given type, marked to be created with the post.
package com.facebook.model;

public interface OpenGraphObject extends GraphObject {
    final class Factory {
        private Factory() {
        }

        public static OpenGraphObject createForPost(String type) {
            OpenGraphObject object = GraphObject.Factory.create(OpenGraphObject.class);
            object.setProperty("type", type);
            object.setProperty("fbsdk:create_object", true);
            return object;
        }
    }
}
