/*
 * Shows one row per folder with its name, its count and a selection icon. Tapping the icon or the
 * text flips the folder's selected flag and repaints only that icon. The flag lives in FolderData,
 * so a recycled row takes its state from the data and not from the view. options is built in the
 * constructor.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorletec.smartwallpaper.R;

import java.util.List;

/**
 * 显示图片中的ListView的adapter
 *
 * One row per folder, with a selection toggle. The selected state lives in FolderData, so it
 * survives view recycling.
 */
public class ShowFolderListAdapter extends ArrayAdapter<FolderData> {

	Context context;
	List<FolderData> cells;
	DisplayImageOptions options;

	public ShowFolderListAdapter(Context context, List<FolderData> cells) {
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
	public int getPosition(FolderData item) {
		return super.getPosition(item);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FolderData data = cells.get(position);

		final ListHolder holder;
		
		if (convertView == null) {
			holder = new ListHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_imagese_listadapter, parent, false);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.show_listview_select_image);
			holder.tv = (TextView) convertView
					.findViewById(R.id.show_listview_text);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		String folderName = data.getFolderName();

		// For example, a folder named Camera with 12 items reads "Camera( 12 )".
		holder.tv.setText(folderName + "( " + data.getCount() + " )");

		// Set on every call, because a recycled holder still shows the icon of the row it showed
		// before.
		if (data.isSelected()) {
			holder.iv.setImageResource(R.drawable.folder_selected);
		} else {
			holder.iv.setImageResource(R.drawable.folder_unselected);
		}
		
		// A new listener is bound to this row's FolderData. It replaces the one left on the
		// recycled view, so a tap never changes another folder.
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                 // The flag is flipped first, and the icon is then drawn from the new value.
                 data.setSelected(!data.isSelected());
				if (data.isSelected()) {
					holder.iv.setImageResource(R.drawable.folder_selected);
				}else{
					holder.iv.setImageResource(R.drawable.folder_unselected);
				}
			}
		});
		
		// The text does the same as the icon, so a tap anywhere on the row toggles the same
		// folder.
		holder.tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                data.setSelected(!data.isSelected());
				if (data.isSelected()) {
					holder.iv.setImageResource(R.drawable.folder_selected);
				}else{
					holder.iv.setImageResource(R.drawable.folder_unselected);
				}
			}
		});

		return convertView;
	}

	static class ListHolder {
		ImageView iv;
		TextView tv;
	}

}
