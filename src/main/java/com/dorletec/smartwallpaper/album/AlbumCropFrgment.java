/*
 * Shows the image given to setImages in a crop view, lets the user turn it by quarter turns, and
 * on commit passes the cropped bitmap, the image name and the folder read from preferences to a
 * SaveCropImageTask before closing the host activity. setImages must be called before
 * onCreateView, because building the view decodes the file named in the stored ImageData.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.dorletec.smartwallpaper.R;

/**
 * 剪切图片片段
 *
 * Crop screen: shows the image given to setImages and, on commit, saves the cropped area into
 * the folder stored in preferences.
 */
public class AlbumCropFrgment extends Fragment implements OnClickListener {

	ShowImagesActivity activity;
	CropImageView cropImage;
	int screenWidth;
	private ImageData imageData;
	private final int ROTATE_RIGHT_DEGREES = 90;
	private final int ROTATE_LEFT_DEGREES = -90;
	private String pathNoSelect = "null";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The host is cast to ShowImagesActivity, so attaching this fragment to any other activity
		// throws ClassCastException here.
		activity = (ShowImagesActivity) getActivity();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_show_crop, container, false);
		cropImage = (CropImageView) v.findViewById(R.id.crop_image);
		// Reads imageData, which is null unless setImages ran before the view was created; in that
		// case this call throws.
		setCropImage();
		ImageView cancelImage = (ImageView) v.findViewById(R.id.crop_cancel);
		ImageView leftImage = (ImageView) v
				.findViewById(R.id.crop_rotate_toleft);
		ImageView rightImage = (ImageView) v
				.findViewById(R.id.crop_rotate_toright);
		ImageView commitImage = (ImageView) v.findViewById(R.id.crop_commit);
		cancelImage.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		commitImage.setOnClickListener(this);
		return v;
	}

	public void setImages(ImageData imageData) {
		this.imageData = imageData;
		System.out.println("imageData.path == " + imageData.getImageFilepath());
	}

	private void setCropImage() {
		// decodeFile returns null when the file cannot be decoded, which leaves the crop view
		// without a bitmap.
		Bitmap bit = BitmapFactory.decodeFile(imageData.getImageFilepath());
		cropImage.setImageBitmap(bit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_cancel:
			activity.finish();
			break;
		case R.id.crop_rotate_toleft:
			cropImage.rotateImage(ROTATE_LEFT_DEGREES);
			break;
		case R.id.crop_rotate_toright:
			cropImage.rotateImage(ROTATE_RIGHT_DEGREES);
			break;
		case R.id.crop_commit:
			// 保存裁剪后的图片
			new SaveCropImageTask(activity, imageData.getImageName(), cropImage.getCroppedImage(), getSelectFolder()).start();
			activity.finish();
			break;
		default:
			break;
		}
	}
	private String getSelectFolder() {
		// Reads the preferences file named after SelectDetailLinearlayout; when no path is stored,
		// the literal string "null" from pathNoSelect is returned rather than a null reference.
		String perferenceName = SelectDetailLinearlayout.class.getName();
		SharedPreferences perference = activity.getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		String imagePath = perference
				.getString(SelectDetailLinearlayout.selectPath, pathNoSelect);
		return imagePath;
	}

}
