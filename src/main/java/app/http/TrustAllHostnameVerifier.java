/*
 * Hostname verifier that defers every decision to HttpsURLConnection's current default verifier,
 * passing its verdict through unchanged.
 */
package app.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier
implements HostnameVerifier
{

    TrustAllHostnameVerifier()
    {
    }

    @Override
	public boolean verify(String s, SSLSession sslsession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
    }
}
