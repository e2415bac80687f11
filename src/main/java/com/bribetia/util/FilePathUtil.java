/*
 * Builds and scans folders inside a fixed "dcyy" directory on external storage. sdIsExisit reports
 * true only when the storage state is MEDIA_MOUNTED, and every other method checks it first.
 * wantPath gives a full file path and creates its folder, delOldFile empties a folder, and
 * findMediaFile collects its .mp4 and .3gp files.
 */
package com.bribetia.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathUtil {
	/**
	 * 判断内存卡是否是否存在
	 * @return
	 */
	public static boolean sdIsExisit(){
		boolean flag=true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			flag=false;
		return flag;
	}
	
	/**
	 * 获取文件的工作目录
	 * @param folder
	 * @return
	 */
	public static  String wantPath(Context context, String folder,String fileNmae) {
		// An empty string is returned, and a Toast shown, when storage is not mounted. Callers
		// must check for an empty result before using it as a path.
		String path = "";
		if (sdIsExisit()) {
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "dcyy" + File.separator + folder.trim();
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			// Folder and file name are trimmed first. For example, folder " video " and name
			// "a.mp4" give <storage>/dcyy/video/a.mp4.
			path=file.getAbsolutePath() + File.separator + fileNmae.trim();
		} else {
			Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
		}
		return  path;

	}
	/**
	 * 删除过期的文件
	 * */
	public static void delOldFile(String folder){
		// Nothing is deleted, and nothing reported, when storage is not mounted.
		if (sdIsExisit()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "dcyy" + File.separator + folder;
			File fileDir = new File(path);
			if (fileDir.exists()) {
				String[] f = fileDir.list();
				for (int i = 0; f != null && i < f.length; i++) {
					// Each entry is deleted with File.delete. A subdirectory that still holds
					// files is left in place, since File.delete removes only empty directories.
					File df = new File(path + File.separator + f[i]);
					if (df.exists())
						df.delete();
				}
			}
		}
	}
	
	/**
	 * 获取自己下载的影像资料
	 * @param folder
	 * @return
	 */
	public static  List<String> findMediaFile(String folder){
		// Returns null when storage is missing, the folder is absent (it is then created),
		// unlistable or empty; a non-empty folder with no .mp4 or .3gp file gives an empty list.
		List<String> pathData = null;
		if (sdIsExisit()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "dcyy" + File.separator + folder;

			File fileDir = new File(path);
			if (fileDir.exists()) {
				String[] f = fileDir.list();
				if(f != null && f.length>0){
					pathData=new ArrayList<String>();
					for (int i = 0; i < f.length; i++) {
						// The match ignores case, so "CLIP.MP4" is collected too.
						if (f[i].toLowerCase().endsWith(".mp4")||f[i].toLowerCase().endsWith(".3gp")) {
							String name= path+File.separator+f[i];
							pathData.add(name);
						}
					}
					return pathData;
				}
			}else
				fileDir.mkdirs();
		}
		return pathData;
	}
	
}
