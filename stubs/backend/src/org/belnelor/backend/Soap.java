/*
 * Stand-in of the app's backend server, written for this project: the SOAP 1.1 wire format.
 * Reads the request as ksoap2 writes it (soap.md 2.3: the operation is the first element of the
 * Body, its unqualified children are the parameters, xsi:null / xsi:nil mean null) and writes
 * replies in the RPC/encoded layout of soap.md 3.2 (every leaf xsi:type="xsd:string", lists as
 * SOAP-ENC:Array with items typed tns:Type).
 */
package org.belnelor.backend;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Soap {

    static final String NAMESPACE = "urn:belnelor";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private Soap() {
    }

    /** A parsed request: operation local name and parameters by local name (null when nil). */
    static final class Request {
        String method;
        final Map<String, String> params = new LinkedHashMap<>();

        String get(String name) {
            return params.get(name);
        }

        /** The first of the names that was sent (used for the several credential element names). */
        String first(String... names) {
            for (String n : names) if (params.containsKey(n)) return params.get(n);
            return null;
        }

        int getInt(String name, int def) {
            String v = params.get(name);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static Request parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(in);
        NodeList bodies = doc.getElementsByTagNameNS("*", "Body");
        if (bodies.getLength() == 0) throw new IllegalArgumentException("no SOAP Body");
        Element op = firstElement(bodies.item(0));
        if (op == null) throw new IllegalArgumentException("empty SOAP Body");
        Request r = new Request();
        r.method = localName(op);
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            Element e = (Element) n;
            boolean nil = "true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"));
            r.params.put(localName(e), nil ? null : e.getTextContent());
        }
        return r;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    // ---- replies: each helper returns the <return> element, envelope() wraps it ----

    static String envelope(String method, String returnElement) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:tns=\"" + NAMESPACE + "\">"
                + "<SOAP-ENV:Body><tns:" + method + "Response>" + returnElement + "</tns:" + method + "Response>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode>"
                + "<faultstring>" + esc(text) + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** A scalar reply; numbers go as text too. */
    static String scalar(Object value) {
        return leaf("return", value == null ? "" : value.toString());
    }

    /** A single object reply, e.g. tns:SubscriptionStatus. */
    static String object(String type, Map<String, String> fields) {
        return "<return xsi:type=\"tns:" + type + "\">" + leaves(fields) + "</return>";
    }

    /** A list reply: SOAP-ENC Array of items typed tns:Type (empty list: arrayType Type[0], no items). */
    static String array(String type, List<Map<String, String>> items) {
        StringBuilder sb = new StringBuilder();
        sb.append("<return xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"tns:").append(type)
                .append('[').append(items.size()).append("]\">");
        for (Map<String, String> item : items) {
            sb.append("<item xsi:type=\"tns:").append(type).append("\">").append(leaves(item)).append("</item>");
        }
        return sb.append("</return>").toString();
    }

    private static String leaves(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) sb.append(leaf(e.getKey(), e.getValue()));
        return sb.toString();
    }

    private static String leaf(String name, String value) {
        return "<" + name + " xsi:type=\"xsd:string\">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
