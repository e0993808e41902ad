// Stand-in for the Facebook SDK 3.x GraphObject (absent from the served 16.x SDK): a JSON object
// with typed views. Factory.create backs an interface with a proxy over a JSONObject, as 3.x does:
// getFooBar()/setFooBar(v) read and write the property "foo_bar"; a GraphObject value is stored
// as its inner JSON object and read back as a proxy of the declared return type.
package com.facebook.model;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Factory.createWithJson backs any GraphObject interface with a proxy over a single JSONObject:
 * getFooBar() reads "foo_bar" and setFooBar(v) writes it. A nested JSONObject comes back as a
 * proxy of the declared GraphObject type. Equality is proxy identity only, and any other method
 * throws UnsupportedOperationException.
 */
public interface GraphObject {
    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object propertyValue);

    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
            return createWithJson(graphObjectClass, new JSONObject());
        }

        @SuppressWarnings("unchecked")
        static <T extends GraphObject> T createWithJson(Class<T> graphObjectClass, final JSONObject json) {
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String name = method.getName();
                    if (method.getDeclaringClass() == Object.class) {
                        if (name.equals("equals")) return proxy == args[0];
                        if (name.equals("hashCode")) return System.identityHashCode(proxy);
                        return "GraphObject" + json;
                    }
                    if (name.equals("getInnerJSONObject")) return json;
                    if (name.equals("getProperty")) return json.opt((String) args[0]);
                    if (name.equals("setProperty")) {
                        json.put((String) args[0], toJson(args[1]));
                        return null;
                    }
                    if (name.startsWith("set") && args != null && args.length == 1) {
                        json.put(propertyName(name), toJson(args[0]));
                        return null;
                    }
                    if (name.startsWith("get") && (args == null || args.length == 0)) {
                        Object value = json.opt(propertyName(name));
                        Class<?> type = method.getReturnType();
                        if (value instanceof JSONObject && GraphObject.class.isAssignableFrom(type)) {
                            return createWithJson((Class<GraphObject>) type, (JSONObject) value);
                        }
                        if (value == null || value == JSONObject.NULL) return null;
                        if (type == String.class) return value.toString();
                        return value;
                    }
                    throw new UnsupportedOperationException(name);
                }
            };
            return (T) Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[] {graphObjectClass}, handler);
        }

        private static Object toJson(Object value) {
            return value instanceof GraphObject ? ((GraphObject) value).getInnerJSONObject() : value;
        }

        private static String propertyName(String methodName) {
            StringBuilder sb = new StringBuilder();
            String rest = methodName.substring(3);
            for (int i = 0; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (Character.isUpperCase(c)) {
                    if (i > 0) sb.append('_');
                    sb.append(Character.toLowerCase(c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
