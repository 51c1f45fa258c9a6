package com.drabeno.util;

import com.drabeno.entity.DrabenoManager_I;

/**
 * Fetches a GIF into the download cache; onUpdateDone gets its local path.
 */
public class GifUtil {

	public static void loadGif(final String url, final DrabenoManager_I.OnAsynUpdateListener listener) {
		IOUtil.downloadAndCacheFile(url, false, new IOUtil.CacheCompleteListener() {
			@Override
			public void onCacheComplete(String fileName, boolean success, String msg, Object tag) {
				if (success) {
					listener.onUpdateDone(fileName);
				} else {
					listener.OnAsynRequestFail("-1", msg);
				}
			}
		});
	}
}
