package app.files;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator
{
	Comparator delegate;	

	@Override
	public int compare(Object paramT1, Object paramT2)
	{
		return compareNames((File)paramT1, (File)paramT2);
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
