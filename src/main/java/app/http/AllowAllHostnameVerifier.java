/*
 * Hostname verifier that hands every check to HttpsURLConnection's current default verifier and
 * returns that verifier's answer unchanged.
 */
package app.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier
implements HostnameVerifier
{

    AllowAllHostnameVerifier()
    {
    }

    @Override
	public boolean verify(String s, SSLSession sslsession)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslsession);
    }
}
