package org.cocos2dx.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded update package (in the app's own files folder) to the installer: from
 * Android 7.0 a file:// address may not leave the app, so Cocos2dxHandler passes this provider's.
 */
public class Cocos2dxApkProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Nothing to prepare; true reports the provider as loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only the last path segment names the file: ".../superwar.apk" opens superwar.apk in the
		// external files folder, whatever folders come before it.
		File apk = new File(getContext().getExternalFilesDir(null), new File(uri.getPath()).getName());
		// The requested mode is not used; the file always opens read-only.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The provider only serves the file; no rows are queried, inserted, deleted or updated.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
