package com.velnedor.socrates.core;

import com.velnedor.file.FileUtils;
import com.velnedor.utils.CommonLogger;

import java.io.File;

public class FileSystemSynchronizer {
	private int deleteCount = 0;
	private File rootDir;
	private String uploadPath, photoPath;

	public FileSystemSynchronizer(String uploadDir, String photoDir) {
		uploadPath = uploadDir;
		photoPath = photoDir;
	}
	
	/*
	 * public void deleteTempFiles() Description: This method is used to delete
	 * upload files in upload temp directory and all object files in photo temp
	 * directory.
	 */
	public void deleteTempFiles() {
		// delete upload files and count the successful deletions
		rootDir = new File(uploadPath);
		// Reset per directory so each log line counts only that directory.
		deleteCount = 0;
		if (rootDir.isDirectory()) {
			// Every entry goes to deleteFile, including subdirectories. The FileUtils static
			// message ID is read right after each call, so the count follows the most recent
			// deletion.
			for (File file : rootDir.listFiles()) {
				FileUtils.deleteFile(file.getAbsolutePath());
				if (FileUtils.getStaticMessageID() == FileUtils.FILE_DELETED)
					deleteCount++;
			}
			CommonLogger.log(getClass().getSimpleName(), "Delete upload files = " + deleteCount);
		}
		// delete image files and count the successful deletions
		rootDir = new File(photoPath);
		deleteCount = 0;
		if (rootDir.isDirectory()) {
			for (File file : rootDir.listFiles()) {
				FileUtils.deleteFile(file.getAbsolutePath());
				if (FileUtils.getStaticMessageID() == FileUtils.FILE_DELETED)
					deleteCount++;
			}
			CommonLogger.log(getClass().getSimpleName(), "Delete photo files = " + deleteCount);
		}
	}
	
	/**
	 * This only drops the directory reference. No files are touched.
	 */
	public void cleanResources() {
		rootDir = null;
	}
}
