/*
 * Shows one thumbnail per ImageData. A GridHolder is kept in each view's tag, so a recycled view
 * skips findViewById. Images load through the shared ImageLoader from the decoded URI string, with
 * a disk cache and no memory cache. setShowFirst switches the name caption on or off for the views
 * built afterwards.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorletec.smartwallpaper.R;

import java.util.List;

/**
 * 显示图片中的GridView的adapter
 *
 * One thumbnail per ImageData. When isFirst is set, each cell also shows the image name.
 */
public class ShowFolderGridAdapter extends ArrayAdapter<ImageData> {

	Context context;
	/**
	 * The same list is passed to super, so indexing it here agrees with the count ArrayAdapter
	 * reports.
	 */
	List<ImageData> cells;
	DisplayImageOptions options;

	private boolean isFirst = false;

	public ShowFolderGridAdapter(Context context, List<ImageData> cells) {
		// Resource 0 is unused because getView inflates its own layout.
		super(context, 0, cells);
		this.context = context;
		this.cells = cells;
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error_land)
			.showImageOnLoading(R.drawable.ic_loading_land)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.build();
	}

	@Override
	public int getCount() {
		return  super.getCount();
	}

	@Override
	public int getPosition(ImageData item) {
		return super.getPosition(item);
	}

	
	public void setShowFirst(boolean isFirst){
		// Views already on screen keep their old caption state until the adapter redraws them, for
		// example after notifyDataSetChanged.
		this.isFirst = isFirst;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageData data = cells.get(position);
		// Turns the escaped URI string back into plain text before it goes to the loader.
		String imageUri = Uri.decode(data.getImagePath());
		GridHolder holder;
		if(convertView == null){
			holder = new GridHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_imagese_gridadapter, parent,  false);
			holder.iv = (ImageView) convertView.findViewById(R.id.show_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.show_descripe_tv);
			convertView.setTag(holder);
		}else{
			holder = (GridHolder) convertView.getTag();
		}
		
		// The loader binds the request to this ImageView and replaces any earlier request the
		// recycled view still had.
		ImageLoader.getInstance().displayImage(imageUri, holder.iv,options);
		// Both branches set visibility, so a recycled cell never keeps the caption state of the
		// row it showed before.
		if(isFirst){
			String parentName = data.getImageName();
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText(parentName);
		}else{
			holder.tv.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class GridHolder{
		ImageView iv;
		TextView tv;
	}
	
	
}
