/*
 * Turns the Uri of a picked video into a file-system path. File Uris give their own path.
 * Media-document Uris are looked up by id as rows of the external video table, and other content
 * Uris are queried directly for their data column. Anything else, or a query that finds no row,
 * gives null.
 */
package com.prirevio.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 安卓10以下把选择视频返回的 uri 转成文件路径
 */
public class UriUtils {

	/**
	 * file: 直接取路径；content: 取媒体库中该行的文件路径（_data 列）。
	 * 媒体文档（com.android.providers.media.documents，编号如 video:12）先换成媒体库中的视频行。
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Checked before the plain content case, since document Uris also use the content scheme
		// but must be queried by id in the video table.
		if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			return getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Video.Media._ID + "=?", new String[]{split[1]});
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	//查询媒体库的文件路径
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			cursor.close();
		}
		return null;
	}
}
