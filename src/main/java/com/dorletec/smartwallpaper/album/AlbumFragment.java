/*
 * Lists the albums kept as numbered subfolders of SmartUtils.IMAGE_SAVE_PATH, and copies chosen
 * images into the selected album on a single-thread executor. A floating add button opens four
 * rows: create an album, select an album, add images, add a folder. State is shared through
 * SharedPreferences files named after classes: album names (this class's file, keyed by folder
 * number), selected flags (AlbumFolderListAdapter's file, keyed by full path) and the target album
 * path (SelectDetailLinearlayout's file). Background work reports back by posting to a main-looper
 * handler or by a broadcast; both lead to refreshfolders, which rescans the disk. onCreate must
 * run before onCreateView, because the adapter wraps the list that onCreate creates and fills.
 */
package com.dorletec.smartwallpaper.album;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SmartUtils;
import com.dorletec.smartwallpaper.SmartWallpaperActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumFragment extends Fragment implements View.OnClickListener,SelectDetailLinearlayout.LinearItemClick{
	
	/**
	 * Pixel size of the display, read once in onCreate; getCompressibility uses the width to pick
	 * a JPEG quality.
	 */
	private int screenWidth;
	private int screenHeight;
	
	Activity av;

	ListView listview;
	AlbumFolderListAdapter adapter;
	
	private RelativeLayout album_shadow_rel;
	
	private RelativeLayout add_create_rel;
	private RelativeLayout add_select_rel;
	private RelativeLayout add_image_rel;
	private RelativeLayout add_folder_rel;
	
	private RelativeLayout createDetailRel;
	
	SelectDetailLinearlayout hLinear;
	
	private LinearLayout imageDetailLinear;
	
	ImageView progressImage;
	RelativeLayout progressRelative;
	
	ImageView addbutton;
	/**
	 * The single list shared with the adapter and with hLinear through setTitles; getFolders
	 * clears and refills it in place, so the adapter keeps a valid reference.
	 */
	ArrayList<FolderData> folders=null;
	
	/**
	 * Highest numeric folder name getFolders has seen; createFolder increments it to name the next
	 * folder. Being static, it is shared by all instances for the life of the process, and
	 * getFolders only ever raises it.
	 */
	public static int MAX_FOLDER_ID;
	
	/**
	 * One worker thread, so default-image copies and folder imports run one at a time in
	 * submission order; the isShutdown checks skip new work once onDestroy has shut it down.
	 */
	ExecutorService pool;
	private EditText createEdit;
	
	/**
	 * Bound to the main looper so background threads can post UI refreshes through it.
	 */
	private Handler handler;
	
	/**
	 * Sent with every ShowImagesActivity launch; onActivityResult only acts on results that carry
	 * it.
	 */
	private final int REQUEST_CODE=1;
	
	/**
	 * Reads the screen size, creates the handler, list and executor, seeds the default albums on a
	 * first start, scans the folders and registers the refresh receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		av=getActivity();
		DisplayMetrics dm = new DisplayMetrics();
		av.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		
		handler=new Handler(Looper.getMainLooper());
		
		// Created here, before onCreateView builds the adapter over it.
		folders = new ArrayList<FolderData>();
		
		pool=Executors.newSingleThreadExecutor();
		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(av);
		// The flag defaults to true, so createDefaultImage runs on every onCreate until the flag
		// is cleared.
		if(sp.getBoolean("album_fragment_first_start", true)){
			// Only queues the copies on pool and returns, so the getFolders call below may find
			// folders whose images are not written yet; each finished copy posts its own refresh.
			createDefaultImage();
			// The flag is cleared only when SmartUtils.isSdcardMounted returns true, so the
			// defaults are tried again on the next start otherwise.
			if(SmartUtils.isSdcardMounted()){
				sp.edit().putBoolean("album_fragment_first_start", false).commit();
			}
		}
		// Called directly rather than through refreshfolders, because adapter and listview are
		// still null until onCreateView.
		getFolders();
		// Both actions lead to the same rescan; the receiver is registered on the activity and
		// removed in onDestroy.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(SaveImageTask.ACTION_SAVEIMAGE);
		intentFilter.addAction(ExamineFolderActivity.DELETE_ACTION);

		av.registerReceiver(receiver, intentFilter);
	}
	
	 /**
	  * Handles both actions the same way, by calling refreshfolders to rebuild the list from disk;
	  * registered without a handler, so onReceive runs on the main thread.
	  */
	 BroadcastReceiver receiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) { 
	        	if(intent.getAction().equals(SaveImageTask.ACTION_SAVEIMAGE)){
	        		refreshfolders();
	        	}else if(intent.getAction().equals(ExamineFolderActivity.DELETE_ACTION)){
	        		refreshfolders();
	            }
	        }  
	    }; 
	

	

	/**
	 * Inflates without attaching; the fragment manager adds the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_smart_album, container, false);
		
		setupViews(v);
		
		return v;
	}
	
	/**
	 * Looks up every view, sets this fragment as their click listener and sets the closed-menu
	 * state that onClick toggles from: shadow gone, create panel invisible, progress gone.
	 */
	private void setupViews(View v) {
		album_shadow_rel=(RelativeLayout) v.findViewById(R.id.album_shadow_rel);
		album_shadow_rel.setOnClickListener(this);
		setShadow(false);
		
		listview=(ListView) v.findViewById(R.id.album_select_listview);
		
		// The adapter gets the same folders list that getFolders refills.
		adapter=new AlbumFolderListAdapter(av, folders,this);
		listview.setAdapter(adapter);
		
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		addbutton=(ImageView) v.findViewById(R.id.album_add_button);
		addbutton.setOnClickListener(this);
		
		add_create_rel=(RelativeLayout) v.findViewById(R.id.add_create_album_rel);
		add_select_rel=(RelativeLayout) v.findViewById(R.id.add_select_rel);
		add_image_rel=(RelativeLayout) v.findViewById(R.id.add_image_rel);
		add_folder_rel=(RelativeLayout) v.findViewById(R.id.add_folder_rel);
		
		add_create_rel.setOnClickListener(this);
		add_select_rel.setOnClickListener(this);
		add_image_rel.setOnClickListener(this);
		add_folder_rel.setOnClickListener(this);
		hLinear=(SelectDetailLinearlayout) v.findViewById(R.id.add_select_linear);
		hLinear.setLinearItemClick(this);
		
		imageDetailLinear = (LinearLayout) v.findViewById(R.id.add_image_detail_lin);
		
		TextView imageAddTv=(TextView) v.findViewById(R.id.image_detail_img_text);
		TextView imageCropTv=(TextView) v.findViewById(R.id.image_detail_crop_text);
		
		imageAddTv.setOnClickListener(this);
		imageCropTv.setOnClickListener(this);
		createDetailRel = (RelativeLayout) v.findViewById(R.id.create_album_detail_rel);
		// Starts hidden; showCreateDetail swaps it with add_create_rel.
		createDetailRel.setVisibility(View.INVISIBLE);
		
		ImageView createBackImg=(ImageView) v.findViewById(R.id.create_album_back_img);
		createEdit=(EditText) v.findViewById(R.id.create_album_edittext);
		RelativeLayout createComitRel=(RelativeLayout) v.findViewById(R.id.create_album_commit_rel);
		
		createBackImg.setOnClickListener(this);
		createComitRel.setOnClickListener(this);
		
		progressRelative=(RelativeLayout) v.findViewById(R.id.album_progress_rel);
		progressImage=(ImageView) v.findViewById(R.id.album_progress_image);
		
		progressRelative.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Rebuilds folders from the subfolders of IMAGE_SAVE_PATH. Each folder's name comes from this
	 * class's prefs, keyed by folder number, with the default album string as fallback, and its
	 * selected flag from the adapter's prefs, keyed by full path. Example: a folder ".../3" with
	 * the pref "3" set to "Trips" becomes an album named "Trips", and MAX_FOLDER_ID rises to 3 if
	 * it was lower. Order follows listFiles, which does not sort.
	 */
	private void getFolders() {
		
		// Cleared first so repeated rescans don't add duplicates.
		folders.clear();
		SharedPreferences perference=av.getSharedPreferences(AlbumFolderListAdapter.class.getName(),Activity.MODE_PRIVATE);
		SharedPreferences perference2=av.getSharedPreferences(AlbumFragment.class.getName(),Activity.MODE_PRIVATE);
		
		File dirFile=new File(SmartUtils.IMAGE_SAVE_PATH);
		// A root created here lists as empty, so the method returns with an empty list.
		if(dirFile!=null&&!dirFile.exists()){
			dirFile.mkdirs();
		}
		File[] files = dirFile.listFiles();
		
		if(files==null||files.length==0){
			return;
		}
		
		for(File f:files){
			
			// Plain files at the root are ignored.
			if(f.isDirectory()){
				
				FolderData folder = new FolderData();
				folder.setFolderPath(f.toString());
				folder.setFolderName(perference2.getString(f.getName(), getString(R.string.album_default_album)));
				boolean selected=perference.getBoolean(f.toString(), false);
				folder.setSelected(selected);
				try {
					// A name that doesn't parse as an int skips the folder, after its name and
					// flag were read; only numeric names reach MAX_FOLDER_ID.
					int tempId=Integer.parseInt(f.getName());
					if(MAX_FOLDER_ID<tempId){
						MAX_FOLDER_ID=tempId;
					}
				} catch (NumberFormatException e) {
					continue;
				}
				
				File[] files2 = f.listFiles();
				
				ArrayList<ImageData> images=folder.getImages();
				
				// Every entry becomes an image, with no check of its type, stored both as a file
				// URI string and as a plain path.
				for(File image:files2){
					ImageData data = new ImageData();
					data.setImagePath(Uri.fromFile(image).toString().trim());
					data.setImageFilepath(image.toString().trim());
					images.add(data);
				}
				folder.setImages(images);
				// An empty album gets a blank ImageData as its first image, so the first image is
				// never null.
				if(images.size()==0){
					ImageData firstData=new ImageData();
					folder.setFirstImage(firstData);
				}else{
					ImageData data = images.get(0);
					folder.setFirstImage(data);
				}
				folder.setCount(images.size());
				folders.add(folder);
			}
			
		}
	}
	/**
	 * Rescans and tells the adapter; it touches views, so callers reach it on the main thread
	 * through the receiver or handler posts.
	 */
	private void refreshfolders(){
		getFolders();
		adapter.notifyDataSetChanged();
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	/**
	 * Seeds two albums, folders "0" and "1", named with the scenery and beauty strings, each with
	 * three bundled drawables. The loop index picks the folder; each pass also stores folder 0 as
	 * the target album and marks both paths as selected in the adapter's prefs, writing the same
	 * values each time.
	 */
	private void createDefaultImage() {
		SharedPreferences perference=av.getSharedPreferences(AlbumFragment.class.getName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = perference.edit();
		
		for(int i=0;i<2;i++){
			// The number is appended directly to IMAGE_SAVE_PATH, the same prefix that saveImage
			// and createFolder use.
			File file2=new File(SmartUtils.IMAGE_SAVE_PATH+i);
			file2.mkdir();
			if(i==0){
				editor.putString("0", getString(R.string.album_default_scenery));
				editor.commit();
				// Names pair with imageIds by index, and the helper loops over names, so the array
				// must hold no more entries than imageIds.
				String[] names =  av.getResources().getStringArray(R.array.scenerys);
				int[] imageIds={R.drawable.default_scenery_01,R.drawable.default_scenery_02,R.drawable.default_scenery_03};
				createDefaultImage(imageIds, names, "0/");
			}else if(i==1){
				editor.putString("1", getString(R.string.album_default_beauty));
				editor.commit();
				String[] names = av.getResources().getStringArray(R.array.beautys);
				int[] imageIds={R.drawable.default_beauty_01,R.drawable.default_beauty_02,R.drawable.default_beauty_03};
				createDefaultImage(imageIds, names, "1/");
			}
			createDefaultSelect(SmartUtils.IMAGE_SAVE_PATH+"0");
			SharedPreferences perference2=av.getSharedPreferences(AlbumFolderListAdapter.class.getName(),Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = perference2.edit();
			editor2.putBoolean(SmartUtils.IMAGE_SAVE_PATH+"0",true);
			editor2.putBoolean(SmartUtils.IMAGE_SAVE_PATH+"1",true);
			editor2.commit();
		}

	}
	/**
	 * Queues one SaveDefaultImageThread per name on pool; the thread object is run as a Runnable
	 * and never started itself.
	 */
	private void createDefaultImage(int[] imageIds,String[] names,String folderName){
		for(int j=0;j<names.length;j++){
			SaveDefaultImageThread t=new SaveDefaultImageThread(imageIds[j], names[j], folderName);
			if(!pool.isShutdown()){
				pool.execute(t);
			}
		}
	}
	
	/**
	 * Writes the target album path under selectPath, where checkSelectIsNull and getSelectFolder
	 * read it.
	 */
	private void createDefaultSelect(String defaultSelectPath){
		SharedPreferences perference=av.getSharedPreferences(SelectDetailLinearlayout.class.getName(),Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = perference.edit();
		editor.putString(SelectDetailLinearlayout.selectPath,defaultSelectPath);
		editor.commit();
	}
	
	
	/**
	 * Copies one bundled resource to IMAGE_SAVE_PATH + folderName + imageName on the pool thread,
	 * then posts a refresh to the main thread.
	 */
	public class SaveDefaultImageThread extends Thread{
		private int id;
		private String imageName;
		private String folderName;
		
		public SaveDefaultImageThread(int id, String imageName,String folderName) {
			this.id = id;
			this.imageName = imageName;
			this.folderName=folderName;
		}

		@Override
		public void run() {
			saveImage(id, imageName,folderName);
		}
		
		private void saveImage(int id,String imageName,String folderName){
			// openRawResource yields the resource's stored bytes, so the copy is byte for byte,
			// not re-encoded.
			InputStream is = av.getResources().openRawResource(id);
			StringBuffer sb=new StringBuffer(SmartUtils.IMAGE_SAVE_PATH);
			sb.append(folderName);
			sb.append(imageName);
			File file = new File(sb.toString());
			if(!file.exists()){
				try {
					// Missing parent folders are made before the file is created.
					File parent = file.getParentFile();
					if(parent!=null&&!parent.exists()){
						parent.mkdirs();
					}
					file.createNewFile();
					
				} catch (IOException e) {	
					e.printStackTrace();
				}
			}
			
			// If the copy fails, both streams are still closed in the finally block; if the output
			// can't be opened, only the input is closed. The refresh below is posted either way.
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				try {
					copyFolder(is, fos);
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						is.close();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// refreshfolders touches the adapter, so it must run through the main-looper handler.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The page may have been left while this image was written.
					if(getActivity() != null){
						refreshfolders();
					}
				}
			});
		}
	}
	
	/**
	 * The shadow covers the screen behind the open menu; a tap on it closes the menu just as the
	 * add button does.
	 */
	private void setShadow(boolean isShadow){
		if(isShadow){
			album_shadow_rel.setVisibility(View.VISIBLE);
		}else{
			album_shadow_rel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * isMenuOpen is flipped only after the animations start, so both animation builders see the
	 * old value; isSelectOpen and isImageOpen are kept by showSelectDetail and showImageDetail.
	 */
	boolean isMenuOpen=false;
	boolean isSelectOpen=false;
	boolean isImageOpen=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: with isMenuOpen false, the button turns from 0 to 45 degrees,
		// startUpAnimation(true) pops the rows up, and the flag becomes true.
		case R.id.album_shadow_rel:
			Animation addAnimation = createAddbuttonAnimation(isMenuOpen);
			addbutton.startAnimation(addAnimation);
			startUpAnimation(!isMenuOpen);
			isMenuOpen=!isMenuOpen;
			break;
		case R.id.album_add_button:
			addAnimation = createAddbuttonAnimation(isMenuOpen);
			addbutton.startAnimation(addAnimation);
			startUpAnimation(!isMenuOpen);
			isMenuOpen=!isMenuOpen;
			break;
		// Opening one detail panel closes the other two, so only one shows at a time.
		case R.id.add_create_album_rel:
			showCreateDetail(true);
			showImageDetail(false);
			showSelectDetail(false);
			break;
		case R.id.add_select_rel:
			// When open, the closing animation runs first, and its end listener in
			// createBroadwiseAnimation hides the panel, so it shrinks while still visible; when
			// closed, the panel is made visible before it expands.
			if(isSelectOpen){
				hLinear.startAnimation(createBroadwiseAnimation(false,R.id.add_select_rel));
			}else{
				showSelectDetail(true);
				hLinear.startAnimation(createBroadwiseAnimation(true,R.id.add_select_rel));
			}
			showCreateDetail(false);
			showImageDetail(false);
			break;
		case R.id.add_image_rel:
			if(isImageOpen){
				imageDetailLinear.startAnimation(createBroadwiseAnimation(false,R.id.add_image_rel));
			}else{
				showImageDetail(true);
				imageDetailLinear.startAnimation(createBroadwiseAnimation(true,R.id.add_image_rel));
			}
			showCreateDetail(false);
			showSelectDetail(false);
			break;
		// Needs a target album; otherwise a toast is shown. The picker opens in folder mode, and
		// onActivityResult handles its result.
		case R.id.add_folder_rel:	
			if(checkSelectIsNull()){
				Toast.makeText(av, av.getString(R.string.album_select_before), Toast.LENGTH_SHORT).show();
				break;
			}
			Intent folderIntent=new Intent();
			folderIntent.setClass(av, ShowImagesActivity.class);
			folderIntent.putExtra("show_type", ShowImagesActivity.type_folder);
			startActivityForResult(folderIntent, REQUEST_CODE);
			break;
		case R.id.create_album_back_img:
			showCreateDetail(false);
			InputMethodManager imm = (InputMethodManager) av.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(createEdit.getWindowToken(), 0);
			break;
		case R.id.create_album_commit_rel:
			String folderName = createEdit.getText().toString();
			// Only the empty string is rejected; the text isn't trimmed, so a name of spaces still
			// creates an album.
			if(!folderName.equals("")){
				createFolder(folderName);
			}
			showCreateDetail(false);
			InputMethodManager imm2 = (InputMethodManager) av.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm2.hideSoftInputFromWindow(createEdit.getWindowToken(), 0);
			break;
		// Opens the picker in detail mode (crop mode below), needing a target album as above, and
		// closes the panel after launch.
		case R.id.image_detail_img_text:
			if(checkSelectIsNull()){
				Toast.makeText(av, av.getString(R.string.album_select_before), Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent=new Intent();
			intent.setClass(av, ShowImagesActivity.class);
			intent.putExtra("show_type", ShowImagesActivity.type_detail);
			startActivityForResult(intent, REQUEST_CODE);
			showImageDetail(false);
			break;
		case R.id.image_detail_crop_text:
			if(checkSelectIsNull()){
				Toast.makeText(av, av.getString(R.string.album_select_before), Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent2=new Intent();
			intent2.setClass(av, ShowImagesActivity.class);
			intent2.putExtra("show_type", ShowImagesActivity.type_crop);
			startActivityForResult(intent2, REQUEST_CODE);
			showImageDetail(false);
			break;
		default:
			break;
		}
				
	}
	/**
	 * Runs on its own new thread, not on pool: bumps MAX_FOLDER_ID, stores the name under the new
	 * number, makes the folder, then posts a refresh. Example: with MAX_FOLDER_ID at 1, the folder
	 * IMAGE_SAVE_PATH+"2" is created, and getFolders later finds pref "2" holding the typed name.
	 */
	private void createFolder(final String folderName){
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				SharedPreferences perference=av.getSharedPreferences(AlbumFragment.class.getName(),Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = perference.edit();
				MAX_FOLDER_ID++;
				// The key is the number as text, matching the f.getName() lookup in getFolders.
				editor.putString((""+MAX_FOLDER_ID).trim(), folderName);
				editor.commit();
				File file = new File(SmartUtils.IMAGE_SAVE_PATH+MAX_FOLDER_ID);
				if(file!=null||!file.exists()){
					file.mkdir();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(getActivity() != null){
							refreshfolders();
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Swaps the create row with its input panel, clearing old text each time the panel opens.
	 */
	private void showCreateDetail(boolean isShowDetail){
		if(isShowDetail){
			add_create_rel.setVisibility(View.INVISIBLE);
			createDetailRel.setVisibility(View.VISIBLE);
			createEdit.setText("");
		}else{
			add_create_rel.setVisibility(View.VISIBLE);
			createDetailRel.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Hands hLinear the current folders before showing it, so its titles match the latest scan.
	 */
	private void showSelectDetail(boolean isShowSelect){
		if(isShowSelect){		
			hLinear.setTitles(folders);
			hLinear.setVisibility(View.VISIBLE);
			isSelectOpen=true;
		}else{
			hLinear.setVisibility(View.GONE);
			isSelectOpen=false;
		}
	}
	private void showImageDetail(boolean isShowImage){
		if(isShowImage){
			imageDetailLinear.setVisibility(View.VISIBLE);
			isImageOpen=true;
		}else{
			imageDetailLinear.setVisibility(View.GONE);
			isImageOpen=false;
		}
	}
	/**
	 * Copies in 8 KiB chunks until read returns -1, then flushes; the caller closes both streams.
	 */
	private void copyFolder(InputStream is, FileOutputStream fos) throws IOException {
        byte[] cache = new byte[8 * 1024];
        int read;
        while ((read = is.read(cache)) != -1) {
            fos.write(cache, 0, read);
        }
        fos.flush();
    }
	/**
	 * Called by SelectDetailLinearlayout through LinearItemClick; shows the list again with
	 * current folders and marks it open.
	 */
	@Override
	public void linearCancelClick() {
		hLinear.setTitles(folders);
		hLinear.setVisibility(View.VISIBLE);
		isSelectOpen=true;
	}
	/**
	 * A missing key reads back as the literal "null", so true means no album has been picked.
	 */
	private boolean checkSelectIsNull(){
		SharedPreferences perference=av.getSharedPreferences(SelectDetailLinearlayout.class.getName(),Activity.MODE_PRIVATE);
		String selectPath=perference.getString(SelectDetailLinearlayout.selectPath, "null");
		if(selectPath.equals("null")){
			return true;
		}
		return false;
	}
	/**
	 * The shadow is shown in both directions; when closing, the top row's animation end hides it.
	 * Rows farther from the button get longer moves and times: 240 ms over 240 dp for the top,
	 * then 180, 120 and 60. Closing also hides all three detail panels at once.
	 */
	private void startUpAnimation(boolean isToUp){
		setShadow(true);
		Animation animationSet;
		if(isToUp){
			animationSet = createPopAnimation(240, 240);
			add_create_rel.startAnimation(animationSet);
			animationSet = createPopAnimation(180, 180);
			add_select_rel.startAnimation(animationSet);
			animationSet = createPopAnimation(120, 120);
			add_image_rel.startAnimation(animationSet);
			animationSet = createPopAnimation(60, 60);
			add_folder_rel.startAnimation(animationSet);	
		}else{
			animationSet = createDownAnimation(240, 240,true);
			add_create_rel.startAnimation(animationSet);
			animationSet = createDownAnimation(180, 180,false);
			add_select_rel.startAnimation(animationSet);
			animationSet = createDownAnimation(120, 120,false);
			add_image_rel.startAnimation(animationSet);
			animationSet = createDownAnimation(60, 60,false);
			add_folder_rel.startAnimation(animationSet);
			
			showCreateDetail(false);
			showImageDetail(false);
			showSelectDetail(false);
		}
	}
	
	/**
	 * Turns about the center: expanded true goes 45 to 0 degrees, false goes 0 to 45, and
	 * fillAfter holds the end angle. The end listener reads isMenuOpen after onClick has flipped
	 * it, so opening ends grey and closing ends red.
	 */
	private Animation createAddbuttonAnimation(boolean expanded){
		Animation rotete =new RotateAnimation(expanded?45:0, !expanded?45:0,
				Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		rotete.setDuration(100);
		rotete.setInterpolator(new DecelerateInterpolator());
		rotete.setFillAfter(true);
		rotete.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {	
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(isMenuOpen){
					addbutton.setBackgroundResource(R.drawable.cross_grey_bg);
				}else{
					addbutton.setBackgroundResource(R.drawable.cross_red_bg);
				}
			}
		});
		return rotete;
	}
	
	/**
	 * Slides up from moveSpace dp below, converted with dip2px, with overshoot, while growing from
	 * 0.7 to full size about the center; there is no fillAfter, so rows end at their layout
	 * position.
	 */
	private Animation createPopAnimation(int duration,int moveSpace){
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0, SmartUtils.dip2px(av, moveSpace),0);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f,1,0.7f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(new OvershootInterpolator());
		scaleAnimation.setDuration(duration);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		return animationSet;
	}
	
	/**
	 * The reverse of the pop; fillAfter keeps rows down and shrunk. Only the top row, the longest
	 * at 240 ms, hides the shadow, so it stays until every row has finished.
	 */
	private Animation createDownAnimation(int duration,int moveSpace,boolean isTopest){
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0, 0,SmartUtils.dip2px(av, moveSpace));
		translateAnimation.setDuration(duration);
		translateAnimation.setInterpolator(new AccelerateInterpolator());
		ScaleAnimation scaleAnimation = new ScaleAnimation(1,0.7f,1,0.7f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setFillAfter(true);
		if(isTopest){
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					System.out.println("animationSet start ==");
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					System.out.println("animationSet end ==");
					setShadow(false);
					
				}
			});
		}
		return animationSet;
		
	}
	
	/**
	 * Scales about the right edge and vertical middle over 150 ms: opening goes from 0 to full
	 * width and 0.6 to full height, closing the other way. Only a closing animation hides a panel
	 * at its end, chosen by id.
	 */
	private Animation createBroadwiseAnimation(final boolean isOpen,final int id){
		float endX=isOpen?1:0;
		ScaleAnimation scaleAnimation = new ScaleAnimation(isOpen?0:1,endX,isOpen?0.6f:1,isOpen?1:0.6f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(150);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {	
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {	
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(!isOpen){
					if(id==R.id.add_select_rel){
						showSelectDetail(false);
					}else if(id==R.id.add_image_rel){
						showImageDetail(false);
					}
				}
			}
		});
		return scaleAnimation;
	}
	
	/**
	 * The target path is read before the checks. A match shows the spinner and queues
	 * SaveFolderImagesThread; data is expected to carry the picked list under KEY_FOLDER_RESULD.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String folderPath = getSelectFolder();
		// Only FOLDERS_RESULT_CODE from this request starts a save. The images are written to the
		// album that is selected when the result arrives.
		if(requestCode==REQUEST_CODE&&resultCode==AlbumShowFrgment.FOLDERS_RESULT_CODE){
			Bundle extras = data.getExtras();
			ArrayList<ImageData> saveImages=(ArrayList<ImageData>) extras.getSerializable(AlbumShowFrgment.KEY_FOLDER_RESULD);

			progressRelative.setVisibility(View.VISIBLE);
			progressImage.startAnimation(getProgressAnimation());
			
			SaveFolderImagesThread t=new SaveFolderImagesThread(saveImages, folderPath,handler);
			if(!pool.isShutdown()){
				pool.execute(t);
			}
		}
	}
	/**
	 * Returns the stored target path, or "null" when none is stored.
	 */
	private String getSelectFolder(){
		SharedPreferences perference=av.getSharedPreferences(SelectDetailLinearlayout.class.getName(),Activity.MODE_PRIVATE);
		String imagePath=perference.getString(SelectDetailLinearlayout.selectPath, "null");
		return imagePath;
	}
	/**
	 * Re-encodes each picked image as a JPEG into the target album, then on the main thread stops
	 * the spinner and broadcasts ACTION_SAVEIMAGE, which the receiver turns into refreshfolders.
	 */
	private class SaveFolderImagesThread extends Thread{
		ArrayList<ImageData> saveImages;
		String targetFolderPath;
		Handler mHandler;

		public SaveFolderImagesThread(ArrayList<ImageData> images,String targetFolderPath,Handler handler) {
			this.saveImages = images;
			this.targetFolderPath=targetFolderPath;
			mHandler=handler;
		}
		@Override
		public void run() {
			// Images are saved one after another on the pool thread.
			for(ImageData imageData:saveImages){
				saveImage(imageData);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					progressImage.clearAnimation();
					progressRelative.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction(SaveImageTask.ACTION_SAVEIMAGE);
					av.sendBroadcast(intent);
				}
			});
		}
		private void saveImage(ImageData data){
			Bitmap bit = BitmapFactory.decodeFile(data.getImageFilepath());
			// A file that can't be decoded is left out.
			if(bit == null){
				return;
			}
			// The new file is named after the image inside the target folder; an existing file of
			// that name is overwritten.
			File file = new File(targetFolderPath+"/"+data.getImageName());
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			BufferedOutputStream bos = null;
			int compressibility = getCompressibility(data.getImageFilepath(),screenWidth);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bit.compress(Bitmap.CompressFormat.JPEG, compressibility, bos);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if(bos!=null){
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Frees the decoded pixels once compress has written them.
			if(bit!=null){
				bit.recycle();
			}
		}
		
		// JPEG quality drops for images wider than 1.5 screen widths
		private int getCompressibility(String imagePath,int screenWidth){
			BitmapFactory.Options option = SmartUtils.getBitmapOption(imagePath);
			int imageWidth = option.outWidth;
			// Example: with screenWidth 1080 the limit is 1620; a 1000-pixel-wide image gets 100,
			// a 3240-wide one gets 1620/3240*100 = 50, and exactly 1620 also gives 100.
			if(imageWidth<screenWidth*1.5){
				return 100;
			}
			double width=screenWidth*1.5;
			return (int)(width/imageWidth*100);
		}
	}
	/**
	 * Turns twice a second about the center, repeating until SaveFolderImagesThread's post clears
	 * it.
	 */
	private Animation getProgressAnimation(){
		Animation mRotateAnimation = new RotateAnimation(0.0f, 720.0f,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f);

	    mRotateAnimation.setInterpolator(new LinearInterpolator());
	    mRotateAnimation.setDuration(1000);

	    mRotateAnimation.setRepeatCount(Animation.INFINITE);
	    mRotateAnimation.setRepeatMode(Animation.RESTART);
	    return mRotateAnimation;
	}

	/**
	 * shutdown lets queued tasks finish but refuses new ones; the receiver removal matches the
	 * registration in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		pool.shutdown();
		av.unregisterReceiver(receiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		SmartWallpaperActivity.back=0;
	}

}
