package com.ixlanor.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of a zip file, such as an apk or an expansion .obb.
 */
class ZipResourceFile {
	private ZipFile zipFile;

	ZipResourceFile(String zipPath) throws IOException {
		// Throws when the file is missing or is not a zip. The file stays open for this object's
		// life and backs every stream it hands out.
		zipFile = new ZipFile(zipPath);
	}

	/**
	 * Returns null when the zip has no such entry.
	 */
	InputStream getInputStream(String entryPath) throws IOException {
		// The path is the whole entry name inside the zip, such as "assets/level1.bundle".
		ZipEntry entry = zipFile.getEntry(entryPath);
		if(entry == null){
			return null;
		}
		return zipFile.getInputStream(entry);
	}
}
