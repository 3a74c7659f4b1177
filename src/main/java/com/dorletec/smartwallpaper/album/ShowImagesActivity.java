/*
 * Shows an album image list and a crop screen in one container, swapping fragments between them.
 * onCreate reads the "show_type" extra, defaulting to type_detail, and setupViews hands it to the
 * list fragment as "type_target" before adding it. showCrop replaces the list with the crop
 * fragment and passes it the chosen image, while showImages puts the list back. Both keep
 * isShowCrop in step with what is on screen, so onKeyDown knows which screen is showing.
 */
package com.dorletec.smartwallpaper.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.dorletec.smartwallpaper.R;

public class ShowImagesActivity extends FragmentActivity {
    
    /**
     * Handles every key, not only Back, and always reports it consumed. On the crop screen it
     * returns to the list; otherwise the list fragment gets the key first, and the activity
     * finishes only when the fragment declines it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isShowCrop){
            showImages();
        }else if(!showFragment.onKeyDown(keyCode, event)){
            finish();
        }
        
        return true;
    }
    private boolean isShowCrop=false;
    private int show_target;
    public static final int RESULT_CODE=1;
    AlbumShowFrgment showFragment;
    AlbumCropFrgment cropFragment;
    /**
     * Values for the "show_type" extra; they reach the list fragment unchanged as "type_target".
     */
    public static final int type_folder=101;
    public static final int type_detail=102;
    public static final int type_crop=103;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew in setupViews, so none is restored after a configuration
        // change: a restored list would lie under the new one, and a restored crop has no image.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_show_images);
        Intent i = getIntent();
        show_target=i.getIntExtra("show_type", type_detail);
        setupViews();
    }
    
    
    private void setupViews(){
        showFragment=new AlbumShowFrgment();
        Bundle b=new Bundle();
        b.putInt("type_target", show_target);
        showFragment.setArguments(b);
        cropFragment=new AlbumCropFrgment();
        
        System.out.println("setupViews  === ");
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        ft.add(R.id.show_container, showFragment).commit();     
        isShowCrop=false;
        
        
    }
    
    public void showCrop(ImageData imageData){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.show_container, cropFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        cropFragment.setImages(imageData);
        isShowCrop=true;
    }
    public void showImages(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.show_container, showFragment);
        transaction.commit();
        isShowCrop=false;
    }
    
    

}
