/*
 * Creates the folder if it is missing and returns the absolute path of a file in it, named with
 * only the letters and digits of fileName followed by fileFormat; "My Song!" with ".mp3" gives
 * folder/MySong.mp3.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import java.io.File;

public final class SafeFilePath
{
	public static String buildFilePath (String folderPath,String fileName,String fileFormat) {
		File folder = new File(folderPath);
		if(!folder.exists()){
			folder.mkdirs();
		}
		String newName = "";
		for (int i=0;i<fileName.length();i++) {
			if (Character.isLetterOrDigit(fileName.charAt(i))) newName+=fileName.charAt(i);
		}
		newName = newName.replaceAll(" ","_");
		File file = new File(folder, newName+fileFormat);
		return file.getAbsolutePath();
	}
}
