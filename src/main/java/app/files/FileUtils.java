package app.files;

import java.io.File;
import java.io.IOException;

public class FileUtils
{
	public static File createFile(String path) throws IOException
	{
		File file = new File(path);
		if(file.exists() && file.isFile())
		{
			if(!file.canWrite())
				file.delete(); // 읽기전용이면, 지우고 다시 생성한다.
			else
				return file;
		}
		file.getParentFile().mkdirs(); // 일단 폴더 다 만들고
		file.createNewFile(); // 그리고 파일 생성
		return file;
	}
}
