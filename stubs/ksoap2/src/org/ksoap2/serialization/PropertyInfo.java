/*
 * Stand-in for org.ksoap2.serialization.PropertyInfo of the ksoap2-android client library,
 * written for this project from its callers: one named value of a SOAP request or reply.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    /** The element name. */
    public String name;

    /** The value: a String, Integer, Long, Boolean, SoapObject, Vector or null. */
    public Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
