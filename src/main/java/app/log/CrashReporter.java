/*
 * When enabled is set, attaches tag and message pairs to ACRA crash reports as custom data. A null
 * message becomes the current time, and any failure is sent to ErrorLog instead.
 */
package app.log;

import app.android.ErrorLog;

import java.text.SimpleDateFormat;

public class CrashReporter 
{
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
	public static boolean enabled = false;
	
	public static void log(String tag, String msg) 
	{
		if(!enabled)
			return;
		try
		{
			if(msg == null)
				msg = timeFormat.format(System.currentTimeMillis());
			org.acra.ACRA.getErrorReporter().putCustomData(tag, msg);
		}
		catch(Exception e)
		{
			ErrorLog.logError(e);
		}
	}
}
