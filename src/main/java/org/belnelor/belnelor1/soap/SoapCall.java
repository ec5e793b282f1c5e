package org.belnelor.belnelor1.soap;

import android.content.Context;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.application.BelneLorApplication;
import org.belnelor.belnelor1.util.Debugger;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Sends one SOAP request to the service at R.string.soap_url off the UI thread, and hands the
 * reply's body object (the method's response wrapper) to the listener on the UI thread, exactly
 * once; on any failure (no method for the code, network, HTTP error, SOAP Fault) the result is null.
 */
public abstract class SoapCall {
    public static final String TAG = "SoapCall";
    private static final boolean DEBUG = true;

    /**
     * The namespace of the request element; the service does not depend on it.
     */
    public static final String NAMESPACE = "urn:belnelor";

    public interface OnSoapCallCompleteListener {
        void postSoapCall(SoapObject result, int requestCode);
    }

    /**
     * Starts the call. The URL is read through the context given, or through the application
     * when the context is null.
     */
    protected void call(final Context context, final OnSoapCallCompleteListener listener,
                        final PropertyInfo[] request, final int requestCode, final String methodName) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                SoapObject result = null;
                try {
                    result = send(context, request, methodName);
                } catch (Exception e) {
                    if (DEBUG) Debugger.d(TAG, "request " + requestCode + " (" + methodName + ") failed", e);
                }
                final SoapObject reply = result;
                ThreadManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.postSoapCall(reply, requestCode);
                    }
                });
            }
        });
    }

    private static SoapObject send(Context context, PropertyInfo[] request, String methodName) throws Exception {
        if (methodName == null) {
            throw new IllegalArgumentException("no SOAP method for this request code");
        }
        Context c = context != null ? context : BelneLorApplication.sInstance;
        String url = c.getString(R.string.soap_url);

        SoapObject soapRequest = new SoapObject(NAMESPACE, methodName);
        for (PropertyInfo propertyInfo : request) {
            soapRequest.addProperty(propertyInfo);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapRequest);
        new HttpTransportSE(url).call(NAMESPACE + "#" + methodName, envelope);

        return envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
    }
}
