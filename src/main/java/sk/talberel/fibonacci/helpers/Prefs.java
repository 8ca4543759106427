/*
 * Gives typed access to one preferences file. Each put stages a single key on a shared editor and
 * commits it, and each get reads straight from the preferences with a fixed or caller-supplied
 * default. Whichever getInstance overload runs first decides the context used.
 */
package sk.talberel.fibonacci.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the private "sk.talberel.fibonacci" preferences file. Every put calls
 * commit(), which writes synchronously on the calling thread.
 */
public class Prefs {
	private SharedPreferences prefs;

	/**
	 * One editor is created with the instance and reused by every put, so each commit also writes
	 * anything staged on it earlier.
	 */
	private SharedPreferences.Editor editor;

	private static Prefs instance;

	private Prefs(Context context) {
		prefs = context.getSharedPreferences("sk.talberel.fibonacci",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static Prefs getInstance() {
		if (instance == null) {
			// Relies on AndroidApp.getContext(), which is null before the application's onCreate.
			instance = new Prefs(AndroidApp.getContext());
		}
		return instance;
	}

	public static Prefs getInstance(Context appcontext) {
		if (instance == null) {
			// The context is used only when no instance exists yet; later calls ignore it.
			instance = new Prefs(appcontext);
		}
		return instance;
	}

	public void putLong(String name, long value) {
		editor.putLong(name, value);
		editor.commit();
	}

	public void putBoolean(String name, Boolean value)
	{
		// A null Boolean throws NullPointerException when unboxed here.
		editor.putBoolean(name, value);
		editor.commit();
	}

	public long getLong(String name) {
		// Missing keys read as 0 from getLong and getInt and as "" from getString, unless a
		// default is passed.
		return prefs.getLong(name, 0);
	}

	public void putInt(String name, int value) {
		editor.putInt(name, value);
		editor.commit();
	}

	public void putString(String name, String value) {
		editor.putString(name, value);
		editor.commit();
	}

	public int getInt(String name) {
		return prefs.getInt(name, 0);
	}

	public int getInt(String name, int defaultValue) {
		return prefs.getInt(name, defaultValue);
	}

	public Boolean getBoolean(String name, boolean defaultValue) {
		return prefs.getBoolean(name, defaultValue);
	}

	public String getString(String name) {
		return prefs.getString(name, "");
	}

	public String getString(String name, String defaultValue) {
		return prefs.getString(name, defaultValue);
	}
}
