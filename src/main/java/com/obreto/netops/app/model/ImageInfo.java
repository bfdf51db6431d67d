/*
 * Pairs a source image string with a destination string. The only constructor needs both, and
 * either can later be replaced through its setter.
 */
package com.obreto.netops.app.model;

public class ImageInfo extends EntityModel{
	private static final long serialVersionUID = 1L;
	private String imageSrc;
	private String imageDest;

	public ImageInfo(String imageSrc,String imageDest){
		this.imageSrc=imageSrc;
		this.imageDest=imageDest;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImageDest() {
		return imageDest;
	}

	public void setImageDest(String imageDest) {
		this.imageDest = imageDest;
	}

	

}
