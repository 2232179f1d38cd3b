/*
 * Extracts a zip archive into a target directory, which the constructor creates up front. unzip
 * streams each file entry through one 512 KB buffer and creates directory entries and missing
 * parent folders as it goes. It checks the cancel flag before each entry and after each read, and
 * returns false on cancel or on any error. _entryFile resolves each entry name and rejects any
 * that would land outside the target folder.
 */
package ru.elrebex.booksaloud;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	/**
	 * Set by cancel() and read inside both unzip loops. A canceled run stops at the next check,
	 * leaving already written files in place.
	 */
	boolean isCanceled;
	private String _zipFile;
	private String _location;

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_dirChecker("");
	}
	
	public void cancel(){
		isCanceled = true;
	}

	public synchronized boolean unzip() {

		byte[] buffer = new byte[524288]; // 512 Kb
		boolean result = false;
		BufferedOutputStream bos = null;
		ZipInputStream zipIn = null;
		
		try  {
			FileInputStream fin = new FileInputStream(_zipFile);
			zipIn = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze = null;
			while ((ze = zipIn.getNextEntry()) != null) {
				if(isCanceled){
					return false;
				}
				Log.v("Decompress", "Unzipping " + ze.getName());
				
				// Called for directory entries too, so a directory name that escapes the folder
				// also fails the run.
				File target = _entryFile(ze.getName());
				if(ze.isDirectory()) {
					_dirChecker(ze.getName());
				} else {
					File parent = target.getParentFile();
					if (parent != null && !parent.isDirectory()) parent.mkdirs();
					FileOutputStream fout = new FileOutputStream(target);
					bos = new BufferedOutputStream(fout, buffer.length);
					int size;
					while ((size = zipIn.read(buffer, 0, buffer.length)) != -1) {
						if(isCanceled){
							return false;
						}
						// A zero-length read is treated as corruption; the throw lands in the
						// catch below and unzip returns false.
						if(size == 0){
							throw new Exception("zip corrupted");
						}
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					// Cleared so the finally block does not close an already closed stream.
					bos = null;
					zipIn.closeEntry();
				}
			}
			result = true;
		} catch (Throwable e) {
			Log.e("Decompress", "unzip", e);
		} finally {
			if(bos != null){
				try {
					bos.close();
				} catch (Throwable e) {
				}
			}
			if(zipIn != null){
				try {
					zipIn.close();
				} catch (Throwable e) {
				}
			}
			Runtime.getRuntime().gc();
		}
		
		return result;

	}

	/**
	 * Entry names are appended directly to _location, so _location should end with a separator.
	 * For location "/sd/books/", entry "a/b.mp3" gives "/sd/books/a/b.mp3", while "../x" resolves
	 * to "/sd/x", fails the prefix test and throws.
	 */
	private File _entryFile(String name) throws IOException {
		String basePath = new File(_location.length() == 0 ? "." : _location).getCanonicalPath();
		File f = new File(_location + name);
		String path = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("zip entry outside target folder: " + name);
		}
		return f;
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
