// Stand-in for AndroidX Core's FileProvider: not the real library; a working ContentProvider that
// gives content://<authority>/<name>/<relative path> URIs for files under the roots named in the
// provider's "android.support.FILE_PROVIDER_PATHS" xml (cache-path and files-path), and answers
// their display name, size and MIME type, and opens them read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps files under configured roots to content URIs and back, rereading the paths xml on every
 * lookup; only cache-path and files-path tags make roots here, while AndroidX also reads
 * external-path, root-path and its other external tags.
 */
public class FileProvider extends ContentProvider {
	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
	private static final String[] COLUMNS = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = canonicalPath(file);
		String rootName = null;
		String rootPath = null;

		// The deepest root holding the file names it
		for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
			String candidate = canonicalPath(root.getValue());

			if ((path.equals(candidate) || path.startsWith(candidate + "/"))
					&& (rootPath == null || candidate.length() > rootPath.length())) {
				rootName = root.getKey();
				rootPath = candidate;
			}
		}

		if (rootName == null) {
			throw new IllegalArgumentException("Failed to find configured root that contains " + path);
		}

		String relative = path.substring(rootPath.length());

		if (relative.startsWith("/")) {
			relative = relative.substring(1);
		}

		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(rootName) + "/" + Uri.encode(relative, "/")).build();
	}

	/**
	 * AndroidX also checks, when the provider is attached, that it is not exported and grants URI
	 * permissions, throwing SecurityException otherwise; this stub makes no such check.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getFileForUri(uri);

		if (projection == null) {
			projection = COLUMNS;
		}

		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();

		for (String column : projection) {
			if (OpenableColumns.DISPLAY_NAME.equals(column)) {
				columns.add(column);
				values.add(file.getName());
			}
			else if (OpenableColumns.SIZE.equals(column)) {
				columns.add(column);
				values.add(file.length());
			}
		}

		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]), 1);
		cursor.addRow(values.toArray());
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = getFileForUri(uri).getName();
		int dot = name.lastIndexOf('.');

		if (dot >= 0) {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());

			if (mime != null) {
				return mime;
			}
		}

		return "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored and the file always opens read-only, whereas AndroidX opens it with
		// the access the mode asks for, such as "w" or "rw".
		return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// AndroidX deletes the file and returns 1 or 0; this stub throws instead.
		throw new UnsupportedOperationException("No external deletes");
	}

	/**
	 * The first path segment names the root, the rest is the path under it.
	 */
	private File getFileForUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		File root = segments.isEmpty() ? null : readRoots(getContext(), uri.getAuthority()).get(segments.get(0));

		if (root == null) {
			throw new IllegalArgumentException("Unable to find configured root for " + uri);
		}

		File file = new File(root, TextUtils.join("/", segments.subList(1, segments.size())));
		String rootPath = canonicalPath(root);
		String path = canonicalPath(file);

		if (!path.equals(rootPath) && !path.startsWith(rootPath + "/")) {
			throw new SecurityException("Resolved path jumped beyond configured root");
		}

		return new File(path);
	}

	/**
	 * Root name to directory, from the paths xml named by the provider's meta-data.
	 */
	private static Map<String, File> readRoots(Context context, String authority) {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		int resource = (info == null || info.metaData == null) ? 0 : info.metaData.getInt(META_DATA_FILE_PROVIDER_PATHS);

		if (resource == 0) {
			throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data for " + authority);
		}

		Map<String, File> roots = new HashMap<>();

		try (XmlResourceParser in = context.getResources().getXml(resource)) {
			int type;

			while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}

				String tag = in.getName();
				String name = in.getAttributeValue(null, "name");
				String path = in.getAttributeValue(null, "path");
				File base = null;

				if ("cache-path".equals(tag)) {
					base = context.getCacheDir();
				}
				else if ("files-path".equals(tag)) {
					base = context.getFilesDir();
				}

				if (base != null && !TextUtils.isEmpty(name)) {
					roots.put(name, TextUtils.isEmpty(path) ? base : new File(base, path));
				}
			}
		}
		catch (IOException | XmlPullParserException e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
		}

		return roots;
	}

	private static String canonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		}
		catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
		}
	}
}
