/*
 * Shows every entry of the folder passed as "folderpath" in a grid, with an
 * ExamineFolderDetailFrgment added hidden in a second container for viewing one image. onCreate
 * reads the intent, lists the folder into images and then builds the views, so the grid adapter
 * starts with the folder's files. Tapping a cell shows the detail container and the fragment at
 * that position; hideFragment and the back key return to the grid. Confirming the delete dialog
 * removes the folder through SmartUtils.delete, broadcasts DELETE_ACTION and closes the screen.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorletec.smartwallpaper.R;
import com.dorletec.smartwallpaper.SmartUtils;

import java.io.File;
import java.util.ArrayList;

public class ExamineFolderActivity extends FragmentActivity implements
        OnClickListener, OnItemClickListener {

    ShowFolderGridAdapter adapter;
    String title = "";
    private String folderPath = "";
    ArrayList<ImageData> images = null;
    ExamineFolderDetailFrgment detailFragment;
    private RelativeLayout showRel;
    private RelativeLayout detailRel;
    private RelativeLayout dialogRel;
    private int screenWidth, screenHeight;
    /**
     * Tracks which container is visible; onKeyDown uses it so that back leaves the detail view
     * instead of closing the screen.
     */
    boolean isDetail = false;
    private Handler handler;
    public static final String DELETE_ACTION = "com.dorletec.smartwallpaper.album.ExamineFolderActivity.delete";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_examine_folder);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        init();
        images = new ArrayList<ImageData>();
        getImages();
        // Created on the UI thread; refreshListView posts through it.
        handler = new Handler();
        setupViews();
    }

    private void init() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        folderPath = intent.getStringExtra("folderpath");
    }

    private void setupViews() {
        showRel = (RelativeLayout) findViewById(R.id.examine_show_rel);
        detailRel = (RelativeLayout) findViewById(R.id.examine_pager_rel);
        // showRel and detailRel are looked up first because showDetail toggles them; the grid is
        // shown first.
        showDetail(false);
        TextView titleText = (TextView) findViewById(R.id.examine_title);
        titleText.setText(title);
        ImageView backImage = (ImageView) findViewById(R.id.examine_title_back_img);
        backImage.setOnClickListener(this);
        ImageView deleteFolder = (ImageView) findViewById(R.id.examine_title_delete_img);
        deleteFolder.setOnClickListener(this);
        GridView imagesGrid = (GridView) findViewById(R.id.activity_examine_gridview);
        adapter = new ShowFolderGridAdapter(this, images);
        imagesGrid.setAdapter(adapter);
        imagesGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        imagesGrid.setOnItemClickListener(this);
        dialogRel = (RelativeLayout) findViewById(R.id.examine_dialog_rel);
        dialogRel.setVisibility(View.INVISIBLE);
        TextView commitText = (TextView) findViewById(R.id.examine_dialog_commit_text);
        TextView cancelText = (TextView) findViewById(R.id.examine_dialog_cancel_text);
        commitText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        dialogRel.setOnClickListener(this);

        // The fragment gets the folder, title and screen size as arguments and is added hidden, so
        // the object exists before the first tap calls setCurrentImage on it.
        detailFragment = new ExamineFolderDetailFrgment();
        Bundle bundle = new Bundle();
        bundle.putString("folderPath", folderPath);
        bundle.putString("title", title);
        bundle.putInt("screenWidth", screenWidth);
        bundle.putInt("screenHeight", screenHeight);
        detailFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.examine_pager_rel, detailFragment);
        ft.hide(detailFragment);
        ft.commit();

    }

    private void getImages() {
        images.clear();
        File file = new File(folderPath);
        File[] files = file.listFiles();
        // 目录不存在或无法读取时返回 null
        if (files == null) {
            return;
        }
        // No filter is applied: each entry that listFiles returns becomes an ImageData with a file
        // URI string for the loader and a plain path.
        for (File imageFile : files) {
            ImageData data = new ImageData();
            data.setImagePath(Uri.fromFile(imageFile).toString().trim());
            data.setImageFilepath(imageFile.toString().trim());
            images.add(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examine_title_back_img:
                this.finish();
                break;
            case R.id.examine_title_delete_img:
                dialogRel.setVisibility(View.VISIBLE);
                break;
            case R.id.examine_dialog_commit_text:
                // SmartUtils.delete returns before the broadcast is sent.
                SmartUtils.delete(new File(folderPath));
                Intent intent = new Intent();
                intent.setAction(DELETE_ACTION);
                sendBroadcast(intent);
                finish();
                break;
            case R.id.examine_dialog_cancel_text:
                dialogRel.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The containers are switched before the position is set and the fragment is shown; the
        // transaction commits asynchronously.
        showDetail(true);
        detailFragment.setCurrentImage(position);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.show(detailFragment);
        ft.commit();
    }

    /**
     * Hides the fragment and swaps the containers back to the grid.
     */
    public void hideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(detailFragment);
        ft.commit();
        showDetail(false);

    }

    public void refreshListView() {
        // The list the adapter reads is cleared and refilled on the UI thread, right before the
        // adapter is notified.
        handler.post(new Runnable() {

            @Override
            public void run() {
                getImages();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showDetail(boolean isShowPreview) {
        if (isShowPreview) {
            showRel.setVisibility(View.INVISIBLE);
            detailRel.setVisibility(View.VISIBLE);
            isDetail = true;
        } else {
            showRel.setVisibility(View.VISIBLE);
            detailRel.setVisibility(View.INVISIBLE);
            isDetail = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in the detail view only swaps the containers and leaves the fragment shown inside
        // the hidden one, unlike hideFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDetail) {
            showDetail(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
