package org.afinal.simplecache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Working replacement (a stand-in) for the afinal ACache library: a small key-value cache kept as
 * one file per key in the app's cache folder (getCacheDir()/ACache), so values last across
 * activities and restarts.
 */
public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	private File file(String key) {
		// Unlike the afinal ACache, which evicts files past its size limit, this stub keeps every
		// value.
		return new File(dir, Uri.encode(key));
	}

	public void put(String key, String value) {
		try {
			Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONArray value) {
		put(key, value.toString());
	}

	/** The file kept for key, or null when nothing is stored. */
	public File get(String key) throws FileNotFoundException {
		File f = file(key);
		return f.exists() ? f : null;
	}

	/** null when nothing is stored under key. */
	public String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** null when nothing is stored under key or it is not a JSON array. */
	public JSONArray getAsJSONArray(String key) {
		String s = getAsString(key);
		if (s == null) {
			return null;
		}
		try {
			return new JSONArray(s);
		} catch (JSONException e) {
			return null;
		}
	}
}
