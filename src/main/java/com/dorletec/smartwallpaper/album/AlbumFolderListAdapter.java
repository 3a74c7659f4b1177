/*
 * Binds each FolderData to a list row that shows its first image, its name with the image count,
 * and a selection marker. Tapping the image opens ExamineFolderActivity for that folder. Tapping
 * the selection area flips the folder's selected flag and writes it to preferences keyed by folder
 * path, in a file named after this class. Rows are recycled through a ListHolder kept in each
 * view's tag.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorletec.smartwallpaper.R;

import java.util.List;

public class AlbumFolderListAdapter extends ArrayAdapter<FolderData> {

    Context context;
    DisplayImageOptions options;
    List<FolderData> cells = null;
    AlbumFragment frgment;
    private final String perferenceName = AlbumFolderListAdapter.class
            .getName();

    public AlbumFolderListAdapter(Context context, List<FolderData> cells, AlbumFragment frgment) {
        // cells is both handed to ArrayAdapter and kept here, so getView indexes the same list
        // whose size the base class reports.
        super(context, 0, cells);
        this.context = context;
        this.cells = cells;
        // Images are decoded as RGB_565, scaled down by a whole-number sample factor and cached on
        // disk only, with placeholders for empty, failed and loading states.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error_land)
                .showImageOnLoading(R.drawable.ic_loading_land)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(false).cacheOnDisk(true).build();
        this.frgment = frgment;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getPosition(FolderData item) {
        return super.getPosition(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FolderData data = cells.get(position);
        // The stored path of the folder's first image is URL-decoded before the loader gets it; a
        // folder without a first image throws here.
        final String imageUri = Uri.decode(data.getFirstImage().getImagePath());
        ListHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ListHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.folder_listadapter, parent, false);
            holder.folder_iv = (ImageView) convertView
                    .findViewById(R.id.folder_show_iv);
            holder.tv = (TextView) convertView
                    .findViewById(R.id.folder_show_descripe_tv);
            holder.slect_iv = (ImageView) convertView
                    .findViewById(R.id.folder_select_iv);
            holder.select_rel = (RelativeLayout) convertView
                    .findViewById(R.id.folder_select_rel);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(imageUri, holder.folder_iv, options);
        holder.tv.setText(data.getFolderName() + "( " + data.getCount()
                + " )");

        // The marker is set on every bind, because a recycled row may still show the previous
        // folder's state.
        if (data.isSelected()) {
            holder.slect_iv.setImageResource(R.drawable.folder_selected);
        } else {
            holder.slect_iv.setImageResource(R.drawable.folder_unselected);
        }
        holder.folder_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String foldername = data.getFolderName();
                Intent intent = new Intent(context,
                        ExamineFolderActivity.class);
                intent.putExtra("title", foldername);
                intent.putExtra("folderpath", data.getFolderPath());
                context.startActivity(intent);
            }
        });
        // A final copy of the holder lets the listener change the marker of the row it was bound
        // with.
        final ListHolder holder1 = holder;
        holder.select_rel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences perfance = context
                        .getSharedPreferences(perferenceName,
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = perfance.edit();
                // Each tap inverts the flag on the FolderData, the stored boolean and the icon
                // together, so all three stay in step; commit writes synchronously.
                if (data.isSelected()) {
                    editor.putBoolean(data.getFolderPath(), false);
                    data.setSelected(false);
                    holder1.slect_iv
                            .setImageResource(R.drawable.folder_unselected);
                } else {
                    editor.putBoolean(data.getFolderPath(), true);
                    data.setSelected(true);
                    holder1.slect_iv
                            .setImageResource(R.drawable.folder_selected);
                }
                editor.commit();


            }
        });

        return convertView;
    }

    static class ListHolder {
        ImageView folder_iv, slect_iv;
        TextView tv;
        RelativeLayout select_rel;
    }
}
