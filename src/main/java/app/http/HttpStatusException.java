/*
 * Carries the HTTP status that made HttpClient stop; retryable starts false.
 */
package app.http;

public class HttpStatusException extends Exception
{
	public boolean retryable = false;
	public int statusCode;

	public HttpStatusException(int status)
	{
		super("HTTP Response Error: " + status);
		statusCode = status;
	}
}
