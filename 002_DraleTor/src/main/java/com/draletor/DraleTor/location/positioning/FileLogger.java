/*
 * Appends timestamped text lines to a file under a fixed storage directory and reports whether the
 * write went through. The public entry passes an empty directory, so only the file name picks the
 * target.
 */
package com.draletor.DraleTor.location.positioning;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {
	public static boolean saveToFile(String content, String fileName){
		return saveToFile(content, "", fileName);
	}
	
	private static boolean saveToFile(String content, String filePath, String fileName) {
		boolean flag = false;
		// Null or empty content writes nothing and returns false.
		if (!TextUtils.isEmpty(content)) {
			if (!TextUtils.isEmpty(filePath)) {
				File parent = new File(filePath);
				if(null!=parent&&!parent.exists()){
					parent.mkdirs();
				}
			}

			// add date now
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
			String date = d.format(new Date(System.currentTimeMillis()));
			// Each line reads as a local timestamp, a space, a comma and then the content.
			content = date + "," + content;
			
			File file = new File("/mnt/sdcard/" + fileName);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file, true);
				try {
					fos.write(content.getBytes());
					fos.write("\n".getBytes());
					fos.flush();
					// Set only once write and flush succeed; an exception from close is caught by
					// the outer handler and leaves this value as it is.
					flag = true;
				} catch (IOException e) {
					//ignore
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				//ignore
			} catch (OutOfMemoryError oom) {
				//ignore
			}


		}
		return flag;
	}
}
