/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android client library, written for this
 * project from its callers: the outgoing body object, the parsed reply body, and the version
 * constant. Only SOAP 1.1 is written.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public int version;

    /** The reply: the first element of the reply's Body, read by parse. */
    public Object bodyIn;

    /** The request: the object written as the first element of the Body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole request envelope (UTF-8). */
    public abstract void write(OutputStream out) throws IOException;

    /** Reads a reply envelope into bodyIn. A SOAP Fault is thrown as an IOException. */
    public abstract void parse(InputStream in) throws IOException;
}
