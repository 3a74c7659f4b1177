/*
 * When started, it runs on its own thread. saveImage writes the given bitmap as a quality-100 JPEG
 * to targetFolderPath/name, overwriting any file there, and recycles the bitmap. run then
 * broadcasts ACTION_SAVEIMAGE whether the write succeeded or not.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorletec.smartwallpaper.SmartUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存裁切后的图片
 *
 * Writes a cropped bitmap as JPEG to targetFolderPath/name, then broadcasts ACTION_SAVEIMAGE.
 * The bitmap is recycled afterwards, so the caller must not use it again.
 */
public class SaveCropImageTask extends Thread {
	
	private Context context;
	private String name;
	// 裁切后的图片
	private Bitmap bit;
	// 保存图片的路径
	private String targetFolderPath;
	int screenWidth;
	
	/**
	 * Same text as SaveImageTask.ACTION_SAVEIMAGE, so one receiver hears both kinds of save.
	 */
	public static final String ACTION_SAVEIMAGE="com.dorletec.smartwallpaper.album.SaveImageTask.saveImage";

	public SaveCropImageTask(Context context,String name,Bitmap bit,String targetFolderPath) {
		this.name = name;
		this.context = context;
		this.bit = bit;
		this.targetFolderPath = targetFolderPath;
	}
	
	@Override
	public void run() {
		super.run();
		saveImage();
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVEIMAGE);
		// Sent even when saveImage caught an exception.
		context.sendBroadcast(intent);
	}
	
	/**
	 * 保存图片
	 */
	private void saveImage(){
		File file = new File(targetFolderPath+"/"+name);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedOutputStream bos = null;
		try {
			// FileOutputStream truncates an existing file, so the new JPEG replaces it.
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(bos != null){
			try {
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(bit != null){
			bit.recycle();
			bit = null;
		}
	}
	
	/**
	 * 根据传入的屏幕宽度计算图片的压缩质量
	 * 图片宽度超过屏幕宽度的1.5倍时按比例降低质量
	 * @param imagePath
	 * @param screenWidth
	 * @return 压缩质量
	 */
	private int getCompressibility(String imagePath,int screenWidth){
		BitmapFactory.Options option = SmartUtils.getBitmapOption(imagePath);
		int imageWidth = option.outWidth;
		// With a 1080 screen the limit is 1620. A 3240-wide image gives 1620 / 3240 * 100 = 50.
		return  imageWidth < screenWidth * 1.5 ? 100 : (int)(screenWidth * 1.5 /imageWidth * 100);  
	}
}
