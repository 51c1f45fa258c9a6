// Stands in for the afinal library (net.tsz.afinal): the text fields and files of a multipart form.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			texts.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	/** The text fields, in the order put. */
	public Map<String, String> getTextParams() {
		return texts;
	}

	/** The files, in the order put. */
	public Map<String, File> getFileParams() {
		return files;
	}
}
