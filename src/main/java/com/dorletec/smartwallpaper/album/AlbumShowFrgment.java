/*
 * Lets the user pick images from device folders for the target mode given in the "type_target"
 * argument. onCreate starts a background scan through SmartUtils.getImageGroups into imageGroups,
 * then posts to the UI thread either a folder list for folder mode or a grid of each folder's
 * first image. In folder mode the commit button returns every image of the selected folders as an
 * activity result. In the other modes, tapping a cover opens that folder's images, and tapping an
 * image either queues a save to the preference folder on a single-thread pool or opens the crop
 * screen.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SmartUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumShowFrgment extends Fragment implements OnItemClickListener, OnClickListener {

	ArrayList<ImageData> images = new ArrayList<ImageData>();
	private ShowImagesActivity activity;
	GridView gridView;
	ListView listView;
	ShowFolderGridAdapter gridAdapter;
	ArrayList<FolderData> imageGroups;
	/**
	 * True while the grid shows one cover per folder, false while it shows one folder's images;
	 * onItemClick and both back paths branch on it.
	 */
	private boolean isShowGridFirst = true;
	private int targetType = ShowImagesActivity.type_folder;
	int screenWidth;
	int screenHeight;
	private Handler handler;
	ExecutorService pool;
	RelativeLayout progressRel;
	ImageView progressImage;
	RelativeLayout folderListviewRel;
	public static final int FOLDERS_RESULT_CODE = 101;
	public static final String KEY_FOLDER_RESULD = "key_folder_images";
	/**
	 * Fallback returned by getSelectFolder when no folder path is stored.
	 */
	private String pathNoSelect = "null";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ShowImagesActivity) getActivity();
		// getArguments must be set or this throws; a missing "type_target" key yields 0.
		targetType = getArguments().getInt("type_target");
		System.out.println("AlbumShowFrgment.targetType == " + targetType);
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		handler = new Handler();
		imageGroups = new ArrayList<FolderData>();
		// The scan starts before any view exists; its UI work is posted through the handler
		// created just above, which must exist before the thread runs.
		getFolderData();
		pool = Executors.newSingleThreadExecutor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_show_images, container, false);
		setupViews(v);
		return v;
	}

	private void setupViews(View v) {
		ImageView backImage = (ImageView) v.findViewById(R.id.fragment_show_back_img);
		backImage.setOnClickListener(this);
		TextView title = (TextView) v.findViewById(R.id.fragment_show_title);
		progressRel = (RelativeLayout) v.findViewById(R.id.show_progress_rel);
		progressImage = (ImageView) v.findViewById(R.id.show_progress_image);
		// Turns 720 degrees every 1000 ms, so two turns per second, repeating until the posted
		// scan result hides progressRel.
		progressImage.setAnimation(getProgressAnimation());
		folderListviewRel = (RelativeLayout) v.findViewById(R.id.show_folders_listvie_rel);
		gridView = (GridView) v.findViewById(R.id.show_images_gridview);
		listView = (ListView) v.findViewById(R.id.show_folders_listvie);
		Button folderCommitButton = (Button) v.findViewById(R.id.show_folder_commit_button);
		folderCommitButton.setOnClickListener(this);
		if(targetType == ShowImagesActivity.type_folder) {
			title.setText(activity.getResources().getString(R.string.album_add_folder));
			gridView.setVisibility(View.GONE);
			folderListviewRel.setVisibility(View.VISIBLE);
		} else {
			title.setText(activity.getResources().getString(R.string.album_add_images));
			gridView.setVisibility(View.VISIBLE);
			folderListviewRel.setVisibility(View.GONE);
			gridView.setOnItemClickListener(this);
		}
		
		// The view is built again when the list comes back from the crop screen; once the scan
		// is done it shows the grid it had.
		if(gridAdapter != null) {
			gridView.setAdapter(gridAdapter);
			progressRel.setVisibility(View.INVISIBLE);
		}
	}

	private void getFolderData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The list is cleared and refilled off the UI thread; the adapters are built from
				// it only in the posted runnable.
				imageGroups.clear();
				imageGroups.addAll(SmartUtils.getImageGroups(activity, screenWidth, screenHeight));
				handler.post(new Runnable() {

					@Override
					public void run() {
						if(targetType == ShowImagesActivity.type_folder) {
							ShowFolderListAdapter listAdapter = new ShowFolderListAdapter(activity, imageGroups);
							listView.setAdapter(listAdapter);
						} else {
							showGridFirst();
						}
						progressRel.setVisibility(View.INVISIBLE);
					}
				});
			}
		}).start();

	}

	private void showGridFirst() {
		images.clear();
		for (FolderData folderData : imageGroups) {
			// Each folder must hold at least one image, since index 0 is read without a check.
			ImageData image = folderData.getImages().get(0);
			// A copy of the first image is made so its name can become "folder(count)", for
			// example "Camera(12)", without changing the folder's own ImageData.
			ImageData firstImage = new ImageData();
			firstImage.setImageFilepath(image.getImageFilepath());
			firstImage.setImageSize(image.getImageSize());
			firstImage.setImagePath(image.getImagePath());
			firstImage.setImageName(folderData.getFolderName()+"("+ folderData.getCount() + ")");
			folderData.setFirstImage(firstImage);
			images.add(firstImage);
		}
		gridAdapter = new ShowFolderGridAdapter(activity, images);
		gridAdapter.setShowFirst(true);
		gridView.setAdapter(gridAdapter);
		isShowGridFirst = true;
	}

	private void showImages(int position) {
		images.clear();
		// The same images list backs gridAdapter, so refilling it and notifying switches the grid
		// from covers to one folder's images without a new adapter. position indexes imageGroups
		// because the covers were added in that order.
		images.addAll(imageGroups.get(position).getImages());
		gridAdapter.setShowFirst(false);
		gridAdapter.notifyDataSetChanged();
		isShowGridFirst = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String folderPath = getSelectFolder();
		if (isShowGridFirst) {
			showImages(position);
		} else if (targetType == ShowImagesActivity.type_detail) {
			ImageData data = images.get(position);
			// Saves run on the single-thread pool, so they run one after another in order. The
			// pool is checked because onDestroy shuts it down, and execute would throw after that.
			SaveImageTask saveTask = new SaveImageTask(activity, data,
					folderPath, screenWidth);
			if (!pool.isShutdown()) {
				pool.execute(saveTask);
			}
			activity.finish();
		} else if (targetType == ShowImagesActivity.type_crop) {
			ImageData data = images.get(position);
			activity.showCrop(data);
		}
	}
	private String getSelectFolder() {
		String perferenceName = SelectDetailLinearlayout.class.getName();
		SharedPreferences perference = activity.getSharedPreferences(
				perferenceName, Context.MODE_PRIVATE);
		String imagePath = perference
				.getString(SelectDetailLinearlayout.selectPath, pathNoSelect);
		return imagePath;
	}
	/**
	 * Fragment has no onKeyDown of its own, so this runs only when called from outside. In detail
	 * mode, while one folder is shown, it returns to the covers and reports the key as used.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(targetType == ShowImagesActivity.type_detail && !isShowGridFirst) {
			showGridFirst();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pool.shutdown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_show_back_img:
			// Modes 102 and 103 go back to the folder grid first.
			if(targetType == ShowImagesActivity.type_folder) {
				activity.finish();
			} else if(targetType == ShowImagesActivity.type_detail || targetType == ShowImagesActivity.type_crop) {
				if(!isShowGridFirst) {
					showGridFirst();
				} else {
					activity.finish();
				}
			}
			break;
		case R.id.show_folder_commit_button:
			if(targetType == ShowImagesActivity.type_folder) {
				// Images of all selected folders are flattened into one list and returned with
				// FOLDERS_RESULT_CODE under KEY_FOLDER_RESULD; the list is empty when no folder is
				// selected.
				ArrayList<ImageData> images = getSaveFolders();
				Intent intent = new Intent();
				intent.putExtra(KEY_FOLDER_RESULD, images);
				activity.setResult(FOLDERS_RESULT_CODE, intent);
				activity.finish();
			}
			break;
			
		default:
			break;
		}
		
	}

	private ArrayList<ImageData> getSaveFolders() {
		ArrayList<ImageData> images = new ArrayList<ImageData>(); 
		for (FolderData folderData : imageGroups) {
			if(folderData.isSelected()) {
				images.addAll(folderData.getImages());
			}
			
		}
		return images;
	}
	private Animation getProgressAnimation() {
		Animation mRotateAnimation = new RotateAnimation(0f, 720f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(1000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		return mRotateAnimation;
	}
	
}
