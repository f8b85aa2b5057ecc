package com.fennolor.photoutil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked file's Uri into a path on disk. A file Uri gives its own path; a content Uri gives
 * the file its provider names, or else a copy of its content in the cache directory.
 */
public class ImageFilePath {
	private static final String TAG = "ImageFilePath";

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String name = null;
		try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).isFile()) {
					return cursor.getString(dataIndex);
				}
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (nameIndex >= 0) {
					name = cursor.getString(nameIndex);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "query " + uri + " failed: " + e.getMessage());
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		// no readable path: copy the content next to the app's other cached files
		File copy = new File(context.getCacheDir(), "picked_" + new File(name == null ? "file" : name).getName());
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return copy.getAbsolutePath();
		} catch (Exception e) {
			Log.e(TAG, "copy " + uri + " failed: " + e.getMessage());
			return null;
		}
	}
}
