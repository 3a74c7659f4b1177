/*
 * Lists each entry of one folder into ImageData records in onCreate, then pages through them with
 * a ViewPager whose adapter holds the same list. The page listener keeps currentImage on the
 * visible page, and both buttons act on the entry at that index. Delete removes the file on a
 * worker thread, then on the UI thread drops the entry, steps back one page and asks the activity
 * to refresh. Commit decodes the file on a worker thread, guarded by SetWallpaperTask.isSetting.
 * The host must be an ExamineFolderActivity, and the arguments must carry folderPath, title,
 * screenWidth and screenHeight.
 */
package com.dorletec.smartwallpaper.album;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SetWallpaperTask;
import com.dorletec.smartwallpaper.SettingFragment;
import com.dorletec.smartwallpaper.SmartUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 用来显示每个文件夹的内容
 *
 * Shows the files of one folder one page at a time. The delete button removes the shown file,
 * and the commit button sets it as the wallpaper.
 */
public class ExamineFolderDetailFrgment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity, cast once in onCreate. It is the Context for dialogs, broadcasts and
	 * preferences, and it receives hideFragment and refreshListView.
	 */
	ExamineFolderActivity av;
	// 路径
	String folderPath;
	// 标题
	String title  = "";
	ViewPager viewpager;
	/**
	 * Index into cells of the page shown. It is written by the page listener, by setCurrentImage
	 * and by the step back after a delete.
	 */
	private int currentImage;
	/**
	 * The same list object is handed to ImageAdapter, so a removal here changes the pager's count
	 * at the next notifyDataSetChanged.
	 */
	ArrayList<ImageData> cells;
	ImageAdapter adapter;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * Created in onCreate on the main thread, so the runnables the worker threads post to it run
	 * on the UI thread.
	 */
	private Handler handler;
	/**
	 * No memory cache, a disk cache, 2-byte RGB_565 pixels and downsampling by whole-number
	 * factors.
	 */
	DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		av = (ExamineFolderActivity) getActivity();
		handler = new  Handler();
		// getArguments must not be null here.
		Bundle bundle = getArguments();
		folderPath = bundle.getString("folderPath");
		title = bundle.getString("title");
		screenWidth = bundle.getInt("screenWidth");
		screenHeight = bundle.getInt("screenHeight");
		cells = new  ArrayList<ImageData>();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error_land)
				.showImageOnLoading(R.drawable.ic_loading_land)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		// Filled before onCreateView builds the adapter, so the pager has its full count at first
		// layout.
		getImages();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_examine_detail, container, false);
		ImageView backImg = (ImageView)v.findViewById(R.id.examine_detail_title_back_img);
		backImg.setOnClickListener(this);
		TextView titleText = (TextView)v.findViewById(R.id.examine_detail_title);
		titleText.setText(title);
		viewpager = (ViewPager) v.findViewById(R.id.examine_detail_viewpager);
		adapter =  new ImageAdapter(av, cells);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentImage = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			
		});
		TextView deleteButton = (TextView) v.findViewById(R.id.examine_detail_delete_button);
		TextView commitButton =  (TextView)v.findViewById(R.id.examine_detail_commit_button);
		deleteButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		return v;
	}
   
	/**
	 * 通过item点击进入后显示所选图片位置
	 * @param current
	 */
	public void setCurrentImage(int current){
		// Works only after onCreateView has set viewpager. For example, 3 shows the fourth listed
		// entry.
		currentImage = current;
		viewpager.setCurrentItem(currentImage);
	}
	
	/**
	 * 获取图片的所有路径
	 */
	private void getImages(){
		File file = new File(folderPath);
		// listFiles returns directories as well as files, in no fixed order. That order becomes
		// the page order.
		File[] files = file.listFiles();
		for(File imageFile:files){
			ImageData data = new  ImageData();
			// Two forms of one path: a file URI string for the image loader, and the plain path
			// for deleting and decoding.
			data.setImagePath(Uri.fromFile(imageFile).toString().trim());
			data.setImageFilepath(imageFile.toString().trim());
			cells.add(data);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.examine_detail_title_back_img:{
				av.hideFragment();
				break;
			}
			case R.id.examine_detail_delete_button:{
				// Nothing is left to delete once the folder is empty.
				if(cells.size() == 0)
					break;
				// 显示对话框提示用户是否删除
				AlertDialog.Builder builder = new AlertDialog.Builder(av);
				builder.setTitle(av.getString(R.string.examine_dialog_title));
				builder.setPositiveButton(av.getString(R.string.examine_dialog_positive), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is deleted off the UI thread. The list and view updates are
						// posted back through handler.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 先删除本地文件，在删除Adapter里面相应的数据 
								SmartUtils.delete(new File(cells.get(currentImage).getImageFilepath()));
								// 发送删除广播
								Intent intent = new Intent();
								intent.setAction(ExamineFolderActivity.DELETE_ACTION);
								av.sendBroadcast(intent);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// Removing by the same index keeps the list in step with
										// the folder; it is done here, on the UI thread that reads
										// the list.
										cells.remove(currentImage);
										// Deleting index 2 of three moves to index 1. Deleting
										// index 0 stays at 0, which now holds the old second
										// entry.
										if (currentImage > 0) {
											--currentImage;
										}
										// Because getItemPosition returns POSITION_NONE, this
										// rebuilds every page from the shortened list.
										adapter.notifyDataSetChanged();
										viewpager.setCurrentItem(currentImage);
										// 刷新列表
										av.refreshListView();
									}
								});
								
							}
						}).start();
						
					}
				});
				builder.setNegativeButton(av.getString(R.string.examine_dialog_negative), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();
				break;
			}
			case R.id.examine_detail_commit_button:{
				
				// SetWallpaperTask.isSetting is shared; taps while a wallpaper is being set, or with
				// no image left, are ignored.
				if(SetWallpaperTask.isSetting || cells.size() == 0)
					 break;
				// Raised here, before the work starts, so that a second tap is ignored, and lowered
				// after it, also when setWallpaper returns false.
				SetWallpaperTask.isSetting = true;
				 new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The broadcast and the toast happen only when the wallpaper was
							// really set.
							if(setWallpaper(cells.get(currentImage).getImageFilepath())){
								// 发送壁纸已更换的广播
								Intent intent = new Intent();
								intent.setAction(SetWallpaperTask.ACTION_SETWALLPAPER);
								av.sendBroadcast(intent);
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(av, av.getString(R.string.handler_success), Toast.LENGTH_SHORT).show();
									}
								});
							}
							SetWallpaperTask.isSetting = false;
						}
				}).start();
				break;
			}
		}
	}
	
	/**
	 * 真正的设置壁纸的方法
	 * @param imgPath
	 * @return 设置成功返回true
	 */
	private Boolean setWallpaper(String imgPath){
		// Reads the multi-screen setting, which defaults to true. When it is on, the full decoded
		// image is used. When it is off, a centre crop scaled to screenWidth by screenHeight is
		// used and those dimensions are suggested. Returns false when decoding gives null or
		// setBitmap throws.
		WallpaperManager wallPaperManger = WallpaperManager.getInstance(av);
		Bitmap bit = null;
		SharedPreferences sp = av.getSharedPreferences(SettingFragment.class.getName(), Context.MODE_PRIVATE);
		boolean isMultiScreen = sp.getBoolean(SettingFragment.SETTING_IS_MULTISCREEN, true);
		try {
			if(isMultiScreen){
				bit = BitmapFactory.decodeFile(imgPath);
			}
			else{
				Bitmap source = BitmapFactory.decodeFile(imgPath);
				bit = ThumbnailUtils.extractThumbnail(source, screenWidth, screenHeight);
				wallPaperManger.suggestDesiredDimensions(screenWidth, screenHeight);
			}
			// A file that is no image gives no bitmap, and the wallpaper is kept.
			if(bit == null){
				return false;
			}
			// setBitmap can throw IOException, which leads to the false return below.
			wallPaperManger.setBitmap(bit);
		} catch (IOException e) {
			if(bit != null && !bit.isRecycled()){
				bit.recycle();
			}
			e.printStackTrace();
			return false;
		}finally{
			// Runs on both the success path and the failure path. The isRecycled check stops a
			// second recycle after the catch block.
			if(bit != null && !bit.isRecycled()){
				bit.recycle();
			}
		}
		return true;
	}
	
	/**
	 * Builds one page per ImageData. Each page is the inflated layout itself, which is why
	 * isViewFromObject compares with equals.
	 */
	private class ImageAdapter extends PagerAdapter{
		private ArrayList<ImageData> cells;
		private LayoutInflater inflater;

		public ImageAdapter(Context context,ArrayList<ImageData> cells) {
			this.cells = cells;
			inflater =LayoutInflater.from(context); 
		}

		@Override
		public int getCount() {
			return  cells.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return  arg0.equals(arg1);
		}

		// ViewPager显示相应position的数据，并放到ViewGroup容器里面（ViewGroup为ViewPager）
		@Override
		public Object instantiateItem(ViewGroup viewGroup, int position) {
			View imageLayout = inflater.inflate(R.layout.examine_pager_adapter, viewGroup, false);
			assert imageLayout != null;
			ImageView  image = (ImageView)imageLayout.findViewById(R.id.examine_pager_image);
			// Uri.decode turns the escaped characters of the stored URI string back into plain
			// text before loading. The listener reacts to no event.
			ImageLoader.getInstance().displayImage(Uri.decode(cells.get(position).getImagePath()), image,options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
			
				}
			});
			// ViewPager places pages by position, not by child index, so adding at 0 does not
			// change the order.
			viewGroup.addView(imageLayout, 0);
			return imageLayout;
		}

		// 在ViewPager销毁相应position的界面时会调用
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Each notifyDataSetChanged destroys and recreates all pages, so after a delete no
			// page goes on showing a removed file.
			return PagerAdapter.POSITION_NONE;
		}

	}

	
}
