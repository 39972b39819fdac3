/*
 * Static helpers for files, mostly on external storage: writing byte arrays, bitmaps and streams,
 * reading text, listing directories and deleting. Most int-returning methods answer
 * FILE_OPERATION_SUCCESS (-1) or one of the codes 241 to 247, so callers compare against these
 * constants. getSDCardPath yields "" when storage is not mounted, and the methods built on it
 * check for that before touching the disk. write2SDFromInput reports each chunk, and then
 * completion or failure, to a DownloadWatcher.
 */
package com.lorredor.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {
	/**
	 * 错误以240开头
	 */
	private static final int FILE_ERR_BEGIN = 240;

	// 错误代码
	public static final int ERR_NO_SDCARD = FILE_ERR_BEGIN + 1;
	public static final int ERR_FILE_EXIST = FILE_ERR_BEGIN + 2;
	public static final int ERR_NO_SUCH_FILE = FILE_ERR_BEGIN + 3;
	public static final int ERR_CREATE_DIRCTORY_FAIL = FILE_ERR_BEGIN + 4;
	public static final int ERR_NO_SUCH_DIRCTORY=FILE_ERR_BEGIN + 5;
	public static final int ERR_FILE_OPERATION_FAIL=FILE_ERR_BEGIN + 6;

	public static final int ERR_FILE_STACK_EMPTY = FILE_ERR_BEGIN + 7;

	public static final int FILE_OPERATION_SUCCESS = -1;
	private static final String TAG = "FileManager";
	
	/**
	 * Returns an absolute path without a trailing separator, or "" when storage is missing or not
	 * mounted.
	 */
	public static String getSDCardPath() {
		File path = Environment.getExternalStorageDirectory();
		if(path != null )
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return  path.getAbsolutePath();
			else
				return "";
		else
			return "";
	}

	/**
	 * filename is appended straight to the storage path, so it must start with a separator, as in
	 * "/dir/a.xml". With ifMustCreate false, an existing file yields ERR_FILE_EXIST; with true,
	 * the file is overwritten.
	 */
	public static int saveIntoFile(byte[] data, String filename,
			boolean ifMustCreate) {
		String path = getSDCardPath();
		if (path.equals("")) {
			return ERR_NO_SDCARD;
		}
		File file = new File(path + filename);
		if (file.exists() && ifMustCreate == false) {
			return ERR_FILE_EXIST;
		}
		File DicFile = file.getParentFile();
		// Missing parent directories are created first, because FileOutputStream fails on a path
		// whose directory does not exist.
		if(!DicFile.exists()){
			if(!DicFile.mkdirs())
				return ERR_CREATE_DIRCTORY_FAIL;
		}
		try (FileOutputStream fOut = new FileOutputStream(file)) {
			fOut.write(data);
			fOut.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ERR_FILE_OPERATION_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			return ERR_FILE_OPERATION_FAIL;
		}

		return FILE_OPERATION_SUCCESS;

	}

	/**
	 * Takes a full path, unlike saveIntoFile, and returns null for a missing path or a directory.
	 */
	public static File getFile(String filename) {
		File mFile = new File(filename);
		if (!mFile.exists()) {
			LogUtility.LOGI(TAG, "no such file");
			return null;
		}

		if (mFile.isDirectory()) {
			LogUtility.LOGI(TAG, "it is a directory");
			return null;
		}
		return mFile;
	}
	
	/**
	 * Appends to the caller's buffer without clearing it, decoding the file as UTF-8 in 1000-byte
	 * reads.
	 */
	public static int getFileContent(String filename,StringBuffer xmlContent) {
		File mFile = new File(filename);
		if (!mFile.exists()) {
			return ERR_NO_SUCH_FILE;
		}
		byte[] temp = new byte[1000];
		try (FileInputStream fis = new FileInputStream(mFile)) {
			int length;
			while ((length = fis.read(temp)) != -1) {
				xmlContent.append(new String(temp, 0, length, "UTF-8"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ERR_FILE_OPERATION_FAIL;
		} catch (IOException e) {
			e.printStackTrace();
			return ERR_FILE_OPERATION_FAIL;
		}
		return FILE_OPERATION_SUCCESS;
	}
	/**
	 * Lists the plain names of every entry, files and directories alike, skipping only one named
	 * tmp.xml.
	 */
	public static int getFileList(String filedir, ArrayList<String> filelist) {
		File mFile = new File(filedir);
		if (!mFile.exists() || !mFile.isDirectory()) {
			return ERR_NO_SUCH_DIRCTORY;
		}

		String filenames[] = mFile.list();
		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i];
			if (filename.equals("tmp.xml"))
				continue;
			filelist.add(filename);
		}
		return FILE_OPERATION_SUCCESS;
	}

	/**
	 * Adds only subdirectories, as File objects; plain files are ignored.
	 */
	public static int getDirectoryList(String filedir, ArrayList<File> dirlist) {
		File mFile = new File(filedir);
		if (!mFile.exists() || !mFile.isDirectory()) {
			return ERR_NO_SUCH_DIRCTORY;
		}

		File filenames[] = mFile.listFiles();
		for (int i = 0; i < filenames.length; i++) {
			File filename = filenames[i];
			if (filename.isDirectory())
				dirlist.add(filename);
		}
		return FILE_OPERATION_SUCCESS;
	}

	/**
	 * A missing directory is created, but the call still answers ERR_NO_SUCH_DIRCTORY and leaves
	 * the list untouched. A null suffix takes every entry; otherwise names are matched by their
	 * ending, so ".png" picks a.png but not a.png.bak.
	 */
	public static int getFileList(String filedir, ArrayList<File> filelist,
			String suffix) {
		File mFile = new File(filedir);
		if (!mFile.exists() || !mFile.isDirectory()) {
			if (!mFile.exists()) {
				mFile.mkdirs();
			}
			return ERR_NO_SUCH_DIRCTORY;
		}

		File filenames[] = mFile.listFiles();
		for (int i = 0; i < filenames.length; i++) {
			String filename = filenames[i].getName();
			if (suffix == null) {
				filelist.add(filenames[i]);
			} else {
				if (filename.endsWith(suffix)) {
					filelist.add(filenames[i]);
				}
			}
		}
		return FILE_OPERATION_SUCCESS;
	}

	/**
	 * Looks only inside the paint folder under the app's directory on external storage, and
	 * answers false when storage is unavailable.
	 */
	public static boolean isFileExist(String filename) {
		String path = getSDCardPath();
		if (path.equals("")) {
			return false;
		}
		String fileUrl = path + "/com.lorredor.shouketong/paint/" + filename;
		File file = new File(fileUrl);
		if (file.exists())
			return true;
		else
			return false;
	}

	/**
	 * Does nothing when the path does not exist.
	 */
	public static void removeFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static boolean saveBitmapToFile(Bitmap bitmap,String filename){
		File file = new File(filename);
		File parentFile = file.getParentFile();
		if(!parentFile.exists()){
			parentFile.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 0 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The try header closes input on every path. Each chunk written is reported to watcher, and
	 * onCompleted fires before the file is returned. On an I/O error, onFailed fires and null is
	 * returned. watcher must not be null.
	 */
	public static File write2SDFromInput(String filePath, InputStream input,DownloadWatcher watcher){
        File file = new File(filePath); 
       	File parentFile = file.getParentFile();
       	if(!parentFile.exists()){
       		parentFile.mkdirs();
       	}
        try (input; OutputStream output = new FileOutputStream(file)) { 
             byte buffer[] = new byte[1024]; 
             int temp;
             // The loop stops at end of stream (-1) and also on a read of 0 bytes.
             while((temp = input.read(buffer))>0){ 
                   output.write(buffer,0,temp);
                   watcher.onGetBytes(temp);
             } 
             output.flush(); 
             output.close();
             input.close();
             watcher.onCompleted();
             return file;
        }catch(FileNotFoundException e){ 
             e.printStackTrace();
        } catch (IOException e) { 
             e.printStackTrace();
       } 
       watcher.onFailed();
        return null; 
   } 
}
