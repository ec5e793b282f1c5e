/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android client
 * library, written for this project from its callers. It writes a SoapObject request as a SOAP 1.1
 * RPC/encoded envelope (each property an unqualified element with an xsi:type, a null value as
 * xsi:null) and reads a reply envelope back: the Body's first element becomes a SoapObject named
 * after it; inside it an element typed as a SOAP-ENC Array becomes a java.util.Vector whose items
 * are named after their xsi:type or the array's arrayType; a leaf typed xsd:int, xsd:long or
 * xsd:boolean becomes an Integer, Long or Boolean, any other leaf a String; an element with child
 * elements or a non-schema xsi:type becomes a SoapObject named after that type (anyType when
 * untyped); xsi:nil / xsi:null gives a null value.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        xml.append("<v:Header />");
        xml.append("<v:Body>");
        xml.append("<n0:").append(request.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writeProperty(xml, request.getPropertyInfo(i));
        }
        xml.append("</n0:").append(request.getName()).append(">");
        xml.append("</v:Body>");
        xml.append("</v:Envelope>");
        out.write(xml.toString().getBytes("UTF-8"));
    }

    private static void writeProperty(StringBuilder xml, PropertyInfo propertyInfo) {
        String name = propertyInfo.getName();
        Object value = propertyInfo.getValue();
        if (value == null) {
            xml.append('<').append(name).append(" i:null=\"true\" />");
            return;
        }
        String type = "d:string";
        if (value instanceof Integer) {
            type = "d:int";
        } else if (value instanceof Long) {
            type = "d:long";
        } else if (value instanceof Boolean) {
            type = "d:boolean";
        }
        xml.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                .append(escape(value.toString())).append("</").append(name).append('>');
    }

    private static String escape(String text) {
        StringBuilder buf = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\r': buf.append("&#13;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.toString());
        } catch (SAXException e) {
            throw new IOException(e.toString());
        }
        Element body = firstChildElement(document.getDocumentElement(), "Body");
        Element first = body == null ? null : firstChildElement(body, null);
        if (first == null) {
            throw new IOException("reply has no SOAP Body content");
        }
        if ("Fault".equals(first.getLocalName())) {
            Element faultString = firstChildElement(first, "faultstring");
            throw new IOException("SOAP Fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        bodyIn = readObject(first, first.getNamespaceURI(), first.getLocalName());
    }

    private static SoapObject readObject(Element element, String namespace, String name) {
        SoapObject soapObject = new SoapObject(namespace, name);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                soapObject.addProperty(n.getLocalName(), readValue((Element) n, null, null));
            }
        }
        return soapObject;
    }

    /** defaultNamespace/defaultType: the item type an enclosing array gives, else null. */
    private static Object readValue(Element element, String defaultNamespace, String defaultType) {
        if (isTrue(element.getAttributeNS(XSI, "nil")) || isTrue(element.getAttributeNS(XSI, "null"))) {
            return null;
        }
        String typeNamespace = defaultNamespace;
        String type = defaultType;
        String qualifiedType = element.getAttributeNS(XSI, "type");
        if (qualifiedType.length() > 0) {
            int colon = qualifiedType.indexOf(':');
            type = qualifiedType.substring(colon + 1);
            typeNamespace = element.lookupNamespaceURI(colon < 0 ? null : qualifiedType.substring(0, colon));
        }
        String arrayType = element.getAttributeNS(ENC, "arrayType");
        if (arrayType.length() > 0 || ("Array".equals(type) && ENC.equals(typeNamespace))) {
            return readArray(element, arrayType);
        }
        boolean hasChildElements = firstChildElement(element, null) != null;
        boolean schemaType = typeNamespace == null || XSD.equals(typeNamespace) || ENC.equals(typeNamespace);
        if (type != null && schemaType && !hasChildElements) {
            return readLeaf(type, element.getTextContent());
        }
        if (type != null || hasChildElements) {
            return readObject(element, typeNamespace, type == null ? "anyType" : type);
        }
        return element.getTextContent();
    }

    private static Vector<Object> readArray(Element element, String arrayType) {
        String itemNamespace = null;
        String itemType = null;
        int bracket = arrayType.indexOf('[');
        if (bracket > 0) {
            String qualifiedType = arrayType.substring(0, bracket);
            int colon = qualifiedType.indexOf(':');
            itemType = qualifiedType.substring(colon + 1);
            itemNamespace = element.lookupNamespaceURI(colon < 0 ? null : qualifiedType.substring(0, colon));
        }
        Vector<Object> items = new Vector<Object>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                items.addElement(readValue((Element) n, itemNamespace, itemType));
            }
        }
        return items;
    }

    private static Object readLeaf(String type, String text) {
        if ("int".equals(type)) {
            return Integer.valueOf(text.trim());
        }
        if ("long".equals(type)) {
            return Long.valueOf(text.trim());
        }
        if ("boolean".equals(type)) {
            return Boolean.valueOf("true".equals(text.trim()) || "1".equals(text.trim()));
        }
        return text;
    }

    private static boolean isTrue(String attribute) {
        return "true".equals(attribute) || "1".equals(attribute);
    }

    /** The first child element, or the first with this local name when localName is not null. */
    private static Element firstChildElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
