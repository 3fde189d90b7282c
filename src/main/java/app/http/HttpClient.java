/*
 * Blocking HTTP client over HttpURLConnection. connect opens the URL, posts form data if any is
 * given, follows up to five 301/302/303 redirects itself, and records cookies and content length.
 * request then reads the whole body through getReader and disconnects. Static fields hold settings
 * shared by every instance; each instance holds one connection, its response state, and a cookie
 * map that is resent on its later requests. Checked exceptions escape undeclared through
 * sneakyThrow, and a final non-2xx status becomes HttpStatusException.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpClient
{
	public static int maxRetries = 10;
	public static int connectTimeout = 1000;
	public static int bufferSize = 8192;
	/**
	 * 1,048,576 + 262,144 = 1,310,720 bytes.
	 */
	private static int maxContentLength = 1048576 + 256 * 1024;
	public static int readTimeout = 1000;
	public static int batchSize = 200;
	public static String defaultUserAgent = null;
	private static Proxy proxy = null;
	private static String username = null;
	private static String password = null;
	static final HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();
	public int responseCode;
	private HttpURLConnection connection;
	private URL url;
	private String contentEncoding;
	private long contentLength;
	/**
	 * Added to contentLength after connecting to form totalLength.
	 */
	private long rangeStart;
	private long totalLength;
	public int version = 1;

	/**
	 * Cookie name to value. It survives across requests of this instance, and a repeated name
	 * keeps the latest value.
	 */
	HashMap cookies = new HashMap();
	private Properties headers = null;
	private ProgressListener progressListener = null;

	public HttpClient()
	{
	}

	/**
	 * Passing null key and trust managers to init makes the context use the platform defaults. The
	 * factory becomes the process-wide default for HTTPS connections opened afterwards, and any
	 * failure leaves the previous default in place.
	 */
	public static void installDefaultTrustManagers()
	{
		// Install the platform's default trust managers
		try
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
		}
		
	}
	public HttpClient(Properties headers)
	{
		this.headers = headers;
	}

	private void connect(String urlstr, String data)
	{
		connectWithRedirects(urlstr, data, 0);
	}

	private void connectWithRedirects(String urlstr, String data, int count)
	{
		try
		{
			// This is a static setting, so it affects every HttpURLConnection in the process.
			HttpURLConnection.setFollowRedirects(true);
			// url and connection are overwritten on each redirect hop, so afterwards they describe
			// the final hop.
			url = new URL(urlstr);
			// check if it's ssl
			if(urlstr.startsWith("https"))
			{
				HttpsURLConnection conn;
				if(proxy != null)
					conn = (HttpsURLConnection)url.openConnection(proxy);
				else
					conn = (HttpsURLConnection)url.openConnection();
				connection = conn;
			}
			else
			{
				if(proxy != null)
					connection = (HttpURLConnection)url.openConnection(proxy);
				else
					connection = (HttpURLConnection)url.openConnection();
			}
				
			if(connection == null)
				throw new ConnectException(urlstr);
			connection.setUseCaches(false);
			// The connect timeout is fixed at 10,000 ms; the read timeout comes from the static
			// readTimeout, 1,000 ms by default.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(readTimeout);
			// 이걸 꼭 붙여야 자동으로 리다일렉트를 따라간다.
			connection.setInstanceFollowRedirects(true);
			// Headers go on before getOutputStream or getResponseCode, because request properties
			// can no longer be set once the connection is open.
			applyHeaders(connection);

			// 데이터가 있으면, 전송한다
			if(data != null)
			{
				connection.setDoInput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream w = connection.getOutputStream();
				// data is sent as is in UTF-8, so the caller must pass an already URL-encoded form
				// string.
				w.write(data.getBytes("UTF-8"));
				w.flush();
				w.close();
			}

			awaitResponse(connection);
			responseCode = connection.getResponseCode();
			if(responseCode >= 200 && responseCode < 300)
			{
				storeCookies();
				contentEncoding = connection.getHeaderField("Content-Encoding");
				contentLength = connection.getContentLength();
				// getContentLength gives -1 when the length is unknown or exceeds an int, so the
				// header is parsed as a long: "3000000000" yields 3,000,000,000.
				if(contentLength == -1)
				{
					String length = connection.getHeaderField("Content-Length");
					if(length != null)
						contentLength = Long.parseLong(length);
				}
				// Zero is treated as unknown. With rangeStart 0 the listener then receives
				// totalLength -1.
				if(contentLength == 0)
					contentLength = -1;
				totalLength = rangeStart + contentLength;
				if(progressListener != null)
					progressListener.onLengthKnown(totalLength);
			}
			else if((responseCode == 301 || responseCode == 302 || responseCode == 303) && count < 5)
			{
				// The value is passed straight to new URL, so it must be absolute; a relative
				// location raises MalformedURLException.
				String newLocation = connection.getHeaderField("Location");
				if(newLocation == null)
					throw new HttpStatusException(responseCode);
				storeCookies();
				connection.disconnect();
				// The same data is re-posted on each hop, and cookies stored just before are sent
				// on the next hop through applyHeaders.
				connectWithRedirects(newLocation, data, count + 1);
			}
			else
			{
				throw new HttpStatusException(responseCode);
			}
		}
		catch(Exception e)
		{
			// The original exception, HttpStatusException included, is rethrown unchanged without
			// being wrapped.
			throw sneakyThrow(e);
		}
	}

	/**
	 * A code of -1 means no valid status line was read. The method re-checks up to four times at
	 * 2.5 s intervals, about 10 s in all, then returns either way; interrupts are ignored.
	 */
	private void awaitResponse(HttpURLConnection conn) throws IOException
	{
		if(conn.getResponseCode() != -1)
			return;

		for(int i = 0; i < 4; i++)
		{
			try
			{
				Thread.sleep(2500);
			}
			catch(InterruptedException ex)
			{
			}

			if(conn.getResponseCode() != -1)
				return;
		}
	}

	private void parseCookie(String cookie)
	{
		// The split is at the first '=', so "sid=a=b" maps sid to "a=b", and "flag" maps to an
		// empty value.
		int eq = cookie.indexOf('=');
		if(eq == -1)
		{
			cookies.put(cookie, "");
		}
		else
		{
			String key = cookie.substring(0, eq);
			String value = cookie.substring(eq + 1, cookie.length());
			cookies.put(key, value);
		}
	}

	public String buildCookieHeader()
	{
		// 쿠키를 헤더 형식에 포매팅해서 내보낸다.
		StringBuffer sb = new StringBuffer();
		// Order follows HashMap iteration, so it is not stable. For the pairs a=1 and b=2 the
		// result is "a=1; b=2", with no trailing separator.
		int size = cookies.size();
		int last = size - 1;
		String[] keys = new String[size];
		cookies.keySet().toArray(keys);
		for(int i=0; i<size; i++)
		{
			String key = keys[i];
			String value = (String)cookies.get(key);
			sb.append(key).append('=').append(value);
			if(i != last) sb.append("; ");
		}
		return sb.toString();
	}
	
	private void storeCookies()
	{
		// header names are matched regardless of case
		List<String> cookieList = null;
		// The loop checks every key case-insensitively; if several keys match, the last one's list
		// is used.
		for(Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet())
			if("set-cookie".equalsIgnoreCase(field.getKey()))
				cookieList = field.getValue();
		if(cookieList != null)
		{
			for (int i=0; i<cookieList.size(); i++)
			{
				String cookie = cookieList.get(i);
				// ; 에서 끊기게 한다.
				int end = cookie.indexOf(';');
				// Attributes after the first ';' are dropped, so "sid=42; Path=/" stores only
				// sid=42.
				if(end != -1)
					cookie = cookie.substring(0, end);
				parseCookie(cookie);
			}
		}
	}

	private void applyHeaders(HttpURLConnection connection)
	{
		applyHeadersWithRange(connection, -1, -1);
	}
	
	/**
	 * A rangeStart of -1 means no byte range. Properties with an empty key or value are skipped.
	 */
	private void applyHeadersWithRange(HttpURLConnection connection, long rangeStart, long rangeEnd)
	{
		if(headers == null)
			return;
		
		Enumeration e = headers.propertyNames();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			String value = headers.getProperty(key);
			if(key == null || key.length() == 0 || value == null || value.length() == 0)
				continue;
			// 바이트 레인지가 지정되면 헤더의 Range 는 쓰지 않는다.
			if("Range".equals(key) && rangeStart != -1)
				continue;
			connection.setRequestProperty(key, value);
		}
		if(rangeStart != -1)
		{
			// rangeStart 100 and rangeEnd 199 give "bytes=100-199".
			String value = "bytes=" + rangeStart + "-" + rangeEnd;
			connection.setRequestProperty("Range", value);
		}
		if(cookies.size() != 0)
		{
			// setRequestProperty replaces any Cookie value copied from the properties with this
			// instance's own cookie map.
			connection.setRequestProperty("Cookie", buildCookieHeader());
		}
	}

	public final void disconnect()
	{
		if(connection != null)
			connection.disconnect();
	}

	public String get(String urlstr)
	{
		return request(urlstr, null);
	}

	/**
	 * Must run after connect, because it relies on the recorded Content-Encoding and the open
	 * connection. Only the exact lowercase values "gzip" and "deflate" are decoded, and the text
	 * is always read as UTF-8 whatever charset the server declares.
	 */
	public BufferedReader getReader()
	{
		try
		{
			BufferedReader r;
			if(contentEncoding != null && contentEncoding.equals("gzip"))
				r = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream()),
						"UTF8"));
			else if(contentEncoding != null && contentEncoding.equals("deflate"))
				r = new BufferedReader(new InputStreamReader(new InflaterInputStream(connection.getInputStream()), "UTF8"));
			else
				r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF8"));
			return r;
		}
		catch(Exception e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Lines are rejoined with '\n', so CRLF endings become LF and every line, the last one
	 * included, ends with '\n'. Progress is reported once, as a count of characters rather than
	 * bytes.
	 */
	public String request(String urlstr, String data)
	{
		try
		{
			BufferedReader reader = null;
			StringBuilder sb = new StringBuilder();
			try
			{
				connect(urlstr, data);
				reader = getReader();	 
				String line;
				while((line = reader.readLine()) != null)
				{
					sb.append(line).append('\n');
				}

				if(progressListener != null)
					progressListener.onProgress(sb.length(), null);
				return sb.toString();
			}
			catch(Exception e)
			{
				throw e;
			}
			finally
			{
				// Closing and disconnecting run whether or not reading succeeded; errors from
				// cleanup are dropped so that they cannot replace the original exception.
				try
				{
					if(reader != null)
						reader.close();
					disconnect();
				}
				catch(Exception e) { }
			}
		}
		catch(Exception e)
		{
			throw sneakyThrow(e);
		}
	}

	public static HttpClient createClient(int clientType)
	{
		return createClient(clientType, defaultUserAgent);
	}

	/**
	 * Type 1 sends desktop-browser headers and type 2 mobile-browser headers. Any other type
	 * yields empty properties, so only cookies, and a range when one is given, are sent. A null
	 * userAgent selects the built-in string for the chosen type.
	 */
	public static HttpClient createClient(int clientType, String userAgent)
	{
		Properties headers = new Properties();
		switch(clientType)
		{
		case 1:
			if(userAgent != null)
				headers.setProperty("User-Agent", userAgent);
			else
				headers.setProperty("User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.10 (KHTML, like Gecko) Chrome/8.0.552.224 Safari/534.10");
			headers.setProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			headers.setProperty("Accept-Encoding", "gzip,deflate");
			headers.setProperty("Accept-Language", "ko-kr,ko;q=0.8,en-us;q=0.5,en;q=0.3");
			headers.setProperty("Connection", "close");
			break;
		case 2:
			if(userAgent != null)
				headers.setProperty("User-Agent", userAgent);
			else
				headers.setProperty(
						"User-Agent",
						"Mozilla/5.0 (Linux; U; Android 2.2; en-us; Droid Build/FRG22D) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0");
			headers.setProperty("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
			headers.setProperty("Accept-Charset", "utf-8, iso-8859-1, utf-16, *;q=0.7");
			headers.setProperty("Accept-Encoding", "gzip");
			headers.setProperty("Accept-Language", "en-US");
			headers.setProperty("Cache-Control", "no-cache");
			headers.setProperty("Connection", "close");
			break;
		}

		return new HttpClient(headers);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Erasure makes the cast unchecked, so checked exceptions pass the compiler. The method
		// never returns; its return type exists so that callers can write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
