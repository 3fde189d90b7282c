/*
 * Orders File objects by their last path component from getName(), passing the two name strings to
 * the wrapped comparator; a non-File argument fails the cast.
 */
package app.files;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator
{
	Comparator delegate;	

	@Override
	public int compare(Object a, Object b)
	{
		return compareNames((File)a, (File)b);
	}
	
	public FileNameComparator(Comparator delegate)
	{
		this.delegate = delegate;
	}
	
	public int compareNames(File a, File b)
	{
		String lname = a.getName();
		String rname = b.getName();
		return delegate.compare(lname, rname);
	}
}
