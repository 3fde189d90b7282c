package app.android;

import android.app.Dialog;

public class DialogHelper
{
	/**
	 * Shows the dialog; a window that can no longer be shown, such as one of a closed activity, is
	 * passed over.
	 */
	public static void show(Dialog dialog)
	{
		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			ErrorLog.logError(e);
		}
	}
}
