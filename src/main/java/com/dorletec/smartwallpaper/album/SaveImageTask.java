/*
 * When started, it runs on its own thread. It decodes the image named by ImageData, re-encodes it
 * as JPEG into targetFolderPath under getImageName, and then broadcasts ACTION_SAVEIMAGE, also
 * when nothing was written. The JPEG quality drops as the source width grows past 1.5 screen
 * widths. The decoded bitmap is recycled after the write.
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
 * 用来保存选择的图片
 *
 * Decodes the chosen image, writes it again as JPEG into targetFolderPath under its own name,
 * then broadcasts ACTION_SAVEIMAGE.
 */
public class SaveImageTask extends Thread {
	
	private  ImageData data;
	private  Context context;
	// 保存图片的路径
	private String targetFolderPath;
	int screenWidth;
	
	public static final String ACTION_SAVEIMAGE="com.dorletec.smartwallpaper.album.SaveImageTask.saveImage";

	public SaveImageTask(Context context, ImageData data, String targetFolderPath, int screenWidth) {
		this.context = context;
		this.data = data;
		this.targetFolderPath = targetFolderPath;
		this.screenWidth = screenWidth;
	}
	
	@Override
	public void run() {
		super.run();
		saveImage();
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVEIMAGE);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 将选择的图片压缩后保存到目标文件夹
	 */
	private void saveImage(){
		Bitmap bit = BitmapFactory.decodeFile(data.getImageFilepath());
		// A file that can't be decoded is not saved.
		if(bit == null){
			return;
		}
		// An existing file of that name is overwritten.
		File file = new File(targetFolderPath+"/"+data.getImageName());
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// For example, with screenWidth 1080, a 1500-wide image keeps quality 100 because it is
		// under 1620, and a 2160-wide image gets 75.
		int compressibility = getCompressibility(data.getImageFilepath(),screenWidth);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Always JPEG, whatever the source format was.
			bit.compress(Bitmap.CompressFormat.JPEG, compressibility, bos);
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
		// The width comes from outWidth of the options SmartUtils returns. The double result is
		// cut to an int, so 1620 / 2000 * 100 = 81.
		return  imageWidth < screenWidth * 1.5 ? 100 : (int)(screenWidth * 1.5 /imageWidth * 100);  
	}
}
