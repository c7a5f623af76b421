/*
 * List adapter over parallel lists of titles, subtitles, descriptions, thumbnail URLs, file paths
 * and ids, all indexed by row position; the row count comes from the title list, so every other
 * list needs at least as many entries. Each row gets its thumbnail and a MagazineButtonModel
 * labelled Read or Download, depending on whether its Magazine is on disk. A tap opens the PDF, or
 * runs NativeActivity's connectivity check and, if it succeeds and no other download holds
 * clickable, starts DownloadMagazineService with that button. The static setPreparingBtn,
 * updateProgress and setReadBtn then restyle the button, and setReadBtn releases clickable.
 */
package com.dalrotor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.NativeActivity;
import com.dalrotor.model.Magazine;
import com.dalrotor.model.MagazineButtonModel;
import com.dalrotor.service.DownloadMagazineService;
import com.dalrotor.zenenergy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Custom adapter class for the list view
 * This displays the contents of the list view
 * This overrides the ArrayAdapter class
 */
public class MagazineMainAdapter extends ArrayAdapter<String>{
	 
	/**
	 * These static view references are overwritten on each getView, so they hold the views of the
	 * last row built.
	 */
	public static RelativeLayout btnHolder;
	public static RelativeLayout magazineBtn;
	public static TextView btnText;
	public static Context c;
	/**
	 * Global gate allowing one download across all rows: cleared when a download starts and set
	 * true again only by setReadBtn.
	 */
	public static boolean clickable = true;
  private final Activity context;
  private ArrayList<String> title = new ArrayList<String>();
  private ArrayList<String> id = new ArrayList<String>();
  private ArrayList<String> subtitle = new ArrayList<String>();
  private ArrayList<String> description = new ArrayList<String>();
  private ArrayList<String> thumbUrl = new ArrayList<String>();
  private ArrayList<String> filepath = new ArrayList<String>();
  private Magazine magazine;
  private MagazineButtonModel button;
  DisplayImageOptions options;
 
  public MagazineMainAdapter(Activity context,
      ArrayList<String> title, ArrayList<String> subtitle, ArrayList<String> description, ArrayList<String> thumbUrl, ArrayList<String> filepath, ArrayList<String> id) {
    // Passing the title list makes the ArrayAdapter's count equal the number of titles.
    super(context, R.layout.magazine_model, title);
    this.context = context;
    this.title = title;
    this.subtitle = subtitle;
    this.description = description;
    this.thumbUrl = thumbUrl;
    this.filepath = filepath;
    this.id = id;
  }
  
  /*
   * This method displays the content of each list model;
   * This is also responsible on displaying the right 
   * buttons depending of if the magazine is downloaded or not.   
   */
  @Override
  public View getView(final int position, View view, ViewGroup parent) {
	  c = NativeActivity.c;
    LayoutInflater inflater = context.getLayoutInflater();
    // A fresh row is inflated on every call, so the single button added below is the only child
    // placed in this row's holder.
    View rowView= inflater.inflate(R.layout.magazine_model, null, true);
    
    TextView txtTitle = (TextView) rowView.findViewById(R.id.magazine_title);
    txtTitle.setText(title.get(position));
    txtTitle.setTypeface(NativeActivity.fontProxima);
    TextView txtSubtitle = (TextView) rowView.findViewById(R.id.magazine_subtitle);
    txtSubtitle.setText(subtitle.get(position)); 
    txtSubtitle.setTypeface(NativeActivity.fontProxima);
    TextView txtDescription = (TextView) rowView.findViewById(R.id.magazine_description);
    txtDescription.setText(description.get(position));
    txtDescription.setTypeface(NativeActivity.fontProxima);
  	btnHolder = (RelativeLayout) rowView.findViewById(R.id.btn_holder);
  	magazineBtn = (RelativeLayout) rowView.findViewById(R.id.action_btn);
  	btnText = (TextView) rowView.findViewById(R.id.btn_text);
  	
  	options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
  	
  	ImageView image = (ImageView) rowView.findViewById(R.id.magazine_cover);      
    ImageLoader.getInstance().displayImage(thumbUrl.get(position), image, options, new SimpleImageLoadingListener() {  
            @Override  
            public void onLoadingStarted(String imageUri, View view) {  
            }  
            @Override  
            public void onLoadingComplete(String imageUri, View view, 
                    Bitmap loadedImage) {  
            }    
        });  
    
	Context context = NativeActivity.c;
   	// With magazine name Zen, "files/Zen/a.pdf" yields "a.pdf" at index 1, the path the Magazine
   	// is built from.
   	final String[] fPath = filepath.get(position).split(DalroTorApplication.getMagazineName(NativeActivity.c)+"/");
	button = new MagazineButtonModel(NativeActivity.c);
	magazine = new Magazine(fPath[1], title.get(position), subtitle.get(position), id.get(position), "", context);
  	if (magazine.isDownloaded()){
  		button.getActionBtn().setBackgroundResource(R.drawable.button_selection_green);
  		button.getBtnText().setText(NativeActivity.c.getString(R.string.read_cap));
  	}else {
  		button.getActionBtn().setBackgroundResource(R.drawable.button_selection_blue);
  		button.getBtnText().setText(NativeActivity.c.getString(R.string.download_cap));
  	}
  	
  	btnHolder.addView(button);
  	// The position is stored on the button, and the click handler reads it back from the tag
  	// instead of relying on the captured one.
  	button.setTag(position);
  	button.setOnClickListener(new View.OnClickListener() {                   
    	@Override
    	public void onClick(View v) {
    		NativeActivity.resp = false;
    		// Both flags are reset before the check, so the wait below ends only when this check
    		// reports completion.
    		NativeActivity.taskComplete = false;
    		 int position = (Integer) v.getTag();
    		 MagazineButtonModel btn = (MagazineButtonModel)v;
    		 
   			String magazineId = id.get(position);
   			String magazineTitle = title.get(position);
   			String magazineSubtitle = subtitle.get(position);
   			String magazineDescription = description.get(position);
   			String magazineFilepath = filepath.get(position);
   			String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(NativeActivity.c)+"/");
   			magazineFilepath = sFile[1];
   			Context context = NativeActivity.c;
   			magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
    	  	// Only the Read or Download labels act; while the label reads Downloading or
    	  	// Preparing, a tap does nothing.
    	  	if (btn.getBtnText().getText().equals(NativeActivity.c.getString(R.string.read_cap)) || btn.getBtnText().getText().equals(NativeActivity.c.getString(R.string.download_cap))){
   		  		if (magazine.isDownloaded()){
   		  			DalroTorApplication.startPDFActivity(context, magazine.getItemPath(), magazineTitle, true);
   		  		}else {
   		  			((NativeActivity)NativeActivity.c).isInternetAccessible(NativeActivity.c);
   		  			// wait for the connectivity check to finish
   		  			while (!NativeActivity.taskComplete){}
   		  			// resp is read only after taskComplete turns true; taskComplete is reset so
   		  			// the next check starts from false.
   		  			NativeActivity.taskComplete = false;
   		  			if (NativeActivity.resp){
   		  				// If another row's download is running, clickable is false and only a
   		  				// toast is shown.
   		  				if (clickable){
   		  					btn.getActionBtn().setBackgroundResource(R.drawable.button_selection_red);
   		  					btn.getBtnText().setText(NativeActivity.c.getString(R.string.downloading));
   		  					clickable = false;
   		  					btn.getSpinner().setVisibility(View.VISIBLE);
   		  					DownloadMagazineService.startDownload(context, magazine, btn);
   		  				}else{
   		  					Toast.makeText(NativeActivity.c, NativeActivity.c.getString(R.string.download_running), Toast.LENGTH_LONG).show();
   		  				}
   		  				
   		  			}else{
   		  				Toast.makeText(NativeActivity.c, NativeActivity.c.getString(R.string.unable_to_connect), Toast.LENGTH_SHORT).show();
   		  			}	   		  				
   	   	  		}
   	    	}
      	}
  	});
  	
  	return rowView;
  }
  
  /*
   * This method sets the button to the read state when the download is complete
   */
  public static void setReadBtn(View v){
	    // Hides the spinner and progress mask, releases the global gate and shows green Read on
	    // the button passed by the service.
	    MagazineButtonModel btn = (MagazineButtonModel)v;
		btn.getSpinner().setVisibility(View.GONE);
		clickable = true;
	  	btn.getProgressMask().setVisibility(View.GONE);
	  	btn.getActionBtn().setBackgroundResource(R.drawable.button_selection_green);
	  	btn.getBtnText().setText(NativeActivity.c.getString(R.string.read_cap));
    }
  
  /**
   * Leaves clickable false, so other rows stay blocked while this one prepares.
   */
  public static void setPreparingBtn(View v){
		MagazineButtonModel btn = (MagazineButtonModel)v;
		btn.getSpinner().setVisibility(View.VISIBLE);
	  	btn.getActionBtn().setBackgroundResource(R.drawable.button_selection_red);
	  	btn.getBtnText().setText(NativeActivity.c.getString(R.string.preparing_cap));
  	}

	/*
	 * This method keeps track of the progress downloaded size
	 */
    public static void updateProgress(View v, int progress){
		MagazineButtonModel btn = (MagazineButtonModel)v;
    	// The measure with an UNSPECIFIED spec gives the button's natural width, which the
    	// progress mask uses as its base.
    	btn.getActionBtn().measure(0, 0);       //must call measure!
    	int iWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
    	btn.getActionBtn().measure(iWidth, iWidth);
    	// The full mask width is 1.5 times the button's natural width.
    	int maskWidth = (int) (btn.getActionBtn().getMeasuredWidth() * 1.5); //full width of the progress mask
    	ViewGroup.LayoutParams params = btn.getProgressMask().getLayoutParams();
    	// progress is a percentage. With a 200 px button the mask is 300 px, and progress 40 gives
    	// 300 * 0.40 = 120 px.
    	double prog =  Math.round(maskWidth*((double)progress/100));
    	System.out.println("TOTAL: " + maskWidth);
    	System.out.println("PROG: "  + prog);
    	params.width = (int)prog;
    	btn.getProgressMask().setLayoutParams(params);
    }
}
