// Stands in for the photo selector library (com.photoselector): one picked image, as the app carries it.
package com.photoselector.model;

import com.drabeno.entity.DrabenoEntity_I;

public class PhotoModel implements DrabenoEntity_I {

	private static final long serialVersionUID = 1L;

	private String originalPath;
	/** The app's upload state of the image. */
	private int complete;
	/** The app's kind of the item (a voice clip's length in ms). */
	private long type;

	public PhotoModel() {
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}
}
