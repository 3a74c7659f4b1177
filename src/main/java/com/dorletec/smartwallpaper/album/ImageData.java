package com.dorletec.smartwallpaper.album;

import java.io.Serializable;

/**
 * One image: imagePath is its file URI (for the image loader), imageFilepath its plain path.
 * Serializable, because lists of it travel in Intent extras.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private String imageFilepath;
	private String imageName;
	private long imageSize;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageFilepath() {
		return imageFilepath;
	}

	public void setImageFilepath(String imageFilepath) {
		this.imageFilepath = imageFilepath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public long getImageSize() {
		return imageSize;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}
}
