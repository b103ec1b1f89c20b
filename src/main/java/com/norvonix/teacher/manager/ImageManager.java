package com.norvonix.teacher.manager;

import com.norvonix.teacher.model.CacheImage;

import java.util.ArrayList;

/**
 * Holds up to 30 CacheImage entries, looked up by path.
 */
public final class ImageManager {
	private static ImageManager instance = null;

	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}

		return instance;
	}

	private ArrayList<CacheImage> cacheImgs;

	public ImageManager() {
		cacheImgs = new ArrayList<CacheImage>();
	}

	/**
	 * A null path returns null. A hit calls obtainImage again. On a miss, isWithSuffix and scale
	 * are stored, and later hits for the same path ignore them.
	 */
	public CacheImage getCacheImage(String path, boolean isWithSuffix, int scale) {
		if (path != null) {
			CacheImage temp = null;

			for (CacheImage ci : cacheImgs) {
				if (ci != null && path.equals(ci.path)) {
					temp = ci;

					break;
				}
			}

			if (temp == null) {
				CacheImage ci = new CacheImage();
				ci.path = path;
				ci.isWithSuffix = isWithSuffix;
				ci.scale = scale;

				addCacheImgs(ci);

				temp = ci;
			} else {
				obtainImage(temp);
			}

			return temp;
		}

		return null;
	}

	private void obtainImage(CacheImage ci) {
		if (ci != null) {
			ci.obtainImage();
		}
	}

	private void addCacheImgs(CacheImage ci) {
		obtainImage(ci);
		cacheImgs.add(ci);

		// keep at most 30 images, dropping the oldest
		if (cacheImgs.size() > 30) {
			// Hits never move entries, so index 0 is the oldest insertion. It is recycled before
			// being removed.
			CacheImage temp = cacheImgs.get(0);

			temp.recycleImage();
			cacheImgs.remove(temp);
		}
	}

	/**
	 * Empties the list without recycling the images.
	 */
	public void clearCacheImgs() {
		if (cacheImgs != null) {
			cacheImgs.clear();
		}
	}
}
