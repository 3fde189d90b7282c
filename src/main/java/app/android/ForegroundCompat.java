/*
 * Calls foreground-service and storage methods on a Context by reflection. Each method is looked
 * up at run time by name and exact parameter types rather than linked at compile time.
 * startForeground and stopForeground report true only when the newer method actually ran.
 * invokeWithBoolean and invokeWithString wrap invokeMethod for the single-argument case.
 */
package app.android;

import android.app.Notification;
import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstraction for foreground support
 * <p/>
 * Falls back to the deprecated setForeground api when startForeground / stopForeground are not available.
 */
public class ForegroundCompat {

    private static final String[] foregroundModes = {
        "OFF",        //0
        "ON",        //1
        "ON_DEMAND"    //2
    };

    public static boolean startForeground(Context context, int id, Notification notification) 
	{
		boolean success = false;
		try 
		{
			invokeMethod(context, "startForeground",new Class[] { int.class, Notification.class }, new Object[] { id, notification });
			success = true;
		}
		catch(Exception e) 
		{
			try 
			{
				invokeWithBoolean(context, "setForeground", true);
				// Success stays false after the fallback, so callers can tell that only
				// setForeground ran.
				success = false;
			}
			catch(Exception e2) 
			{
			}
		}
		return success;
	}

	public static boolean stopForeground(Context context, boolean removeNotification) 
	{
		boolean success = false;
		try 
		{
			invokeWithBoolean(context, "stopForeground", removeNotification);
			success = true;
		}
		catch(Exception e) 
		{
			try 
			{
				// The fallback's outcome is not reported; the method returns false whether or not
				// setForeground worked.
				invokeWithBoolean(context, "setForeground", false);
			}
			catch(Exception e2) 
			{
			}
		}
		return success;
	}

	 
	public static File[] getExternalFilesDirs(Context context, String type) 
	{
		File[] result = null;
		try 
		{
			// Returns null when the method is absent or throws, so callers must check the result
			// before using it.
			result = (File[])invokeWithString(context, "getExternalFilesDirs", type);
		}
		catch(Exception e) 
		{
		}
		return result;
	}
	
	/**
	 * 부울형 인수 하나만 받는 메소드 실행
	 */
	public static Object invokeWithBoolean(Object _this, String name, boolean arg)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException 
	{
		return invokeMethod(_this, name, new Class[] { boolean.class }, new Object[] { arg });
	}

	/**
	 * 문자열 인수 하나만 받는 메소드 실행
	 */
	public static Object invokeWithString(Object _this, String name, String arg)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException 
	{
		return invokeMethod(_this, name, new Class[] { String.class }, new Object[] { arg });
	}
	
	/**
	 * 임의의 메소드 실행
	 */
	public static Object invokeMethod(Object _this, String name, Class[] argclass, Object[] args)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		Class<? extends Object> clazz = _this.getClass();
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match argclass exactly, so boolean.class is required rather than Boolean.class.
		// Method.invoke unboxes the wrapped arguments, and any exception thrown by the target
		// arrives wrapped in InvocationTargetException.
		Method m = clazz.getMethod(name, argclass);
		return m.invoke(_this, args);
	}
}
