package app.content;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

public class UriResolver
{
	/**
	 * The file path of a picked uri: a file:// uri's own path, or a content:// uri's data column in
	 * the media store. Null when there is none.
	 */
	public static String resolve(Context context, Uri uri)
	{
		if ("file".equals(uri.getScheme()))
			return uri.getPath();

		String path = null;
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				path = cursor.getString(0);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * Tells the media store of a finished file.
	 */
	public static void scanFile(Context context, String path)
	{
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
