package com.dorletec.smartwallpaper.album;

import java.util.ArrayList;

/**
 * One folder of images, with its selected mark and the first image that stands for it.
 */
public class FolderData {

	private String folderPath;
	private String folderName;
	private boolean selected;
	private ArrayList<ImageData> images = new ArrayList<ImageData>();
	private ImageData firstImage;
	private int count;

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}

	public ImageData getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(ImageData firstImage) {
		this.firstImage = firstImage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
