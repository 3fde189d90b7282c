/*
 * Writes errors to logcat under one shared, reassignable tag, labelled with the calling class's
 * simple name and method, for example "Foo.bar()" for com.x.Foo.bar.
 */
package app.android;

import android.util.Log;

public class ErrorLog
{
	public static String tag = "appcore";
	
	public static String getCallerName(int level)
	{
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// level indexes the array from getStackTrace directly, so it must be smaller than the
		// current stack depth.
		String classname = trace[level].getClassName();
		classname = classname.substring(classname.lastIndexOf('.') + 1);
		String caller = classname + '.' + trace[level].getMethodName() + "()"; 
		return  caller;
	}
	
	public static void logError(Throwable e)
	{
		Log.e(tag, getCallerName(4), e);
	}
}
