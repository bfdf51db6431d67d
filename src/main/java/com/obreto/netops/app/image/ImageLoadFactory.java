/*
 * Factory contract that supplies an ImageLoad implementation to its callers.
 */
package com.obreto.netops.app.image;

public interface ImageLoadFactory {
	/**
	 * action getImageLoad
	 */
	public ImageLoad getImageLoad();
}
