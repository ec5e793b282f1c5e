/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2-android client library, written
 * for this project from its callers: a named SOAP element (request or reply) holding an ordered
 * list of named properties.
 */
package org.ksoap2.serialization;

import java.util.Vector;

public class SoapObject {

    protected String namespace;
    protected String name;
    protected Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.elementAt(index).getValue();
    }

    /**
     * The value of the first property with this name. Throws RuntimeException("illegal property: "
     * + name) when there is none; callers catch that to treat a property as absent.
     */
    public Object getProperty(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.getName())) {
                return propertyInfo.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.elementAt(index);
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.addElement(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    /**
     * name{key=value; key2=value2; }, nested objects inlined, a null value printed as null.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            buf.append(propertyInfo.getName()).append('=').append(propertyInfo.getValue()).append("; ");
        }
        buf.append('}');
        return buf.toString();
    }
}
