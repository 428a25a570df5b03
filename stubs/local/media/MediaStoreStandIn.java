/*
 * Stand-in for the device's media store, which the host (Robolectric) lacks: each inserted row gets a
 * file that openFile reads and writes. Register with Robolectric.setupContentProvider(.., "media").
 */
package local.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStoreStandIn extends ContentProvider {
	public final List<Uri> rows = new CopyOnWriteArrayList<Uri>();
	/** Paths of the files that the media scanner was asked to scan. */
	public final List<String> scanned = new CopyOnWriteArrayList<String>();
	private File dir;

	@Override
	public boolean onCreate() {
		try {
			dir = File.createTempFile("media", "");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return dir.delete() && dir.mkdir();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, rows.size() + scanned.size() + 1);
		rows.add(row);
		return row;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (!rows.contains(uri)) throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		scanned.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));
		return out;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// The values are not stored; only whether the row exists decides the count, where
		// Android's media provider writes the columns.
		return rows.contains(uri) ? 1 : 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return rows.remove(uri) ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Always null, where Android's media provider returns a Cursor over the matching rows.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}
}
