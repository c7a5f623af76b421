/*
 * Binds each CoursesModel in the shared list to a card with title, HTML subtitle and cover, and
 * copies the tapped card into the static views of BigCoverActivity (cover, background, texts,
 * action button and progress meter). The shared state lives in static fields. currentItem is set
 * by a card tap and then read by actionBtnEvent, sampleBtnEvent, cancelDownload and setReadBtn, so
 * a card must be tapped before any of them runs. Starting a download records downloadItem and sets
 * isDownloading; updateProgress moves the meter, and setReadBtn clears the flag and redraws the
 * button. Each handler rebuilds a Magazine from the item's file name, keeping the part after the
 * app's magazine name plus a slash.
 */
package com.dalrotor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.model.CoursesModel;
import com.dalrotor.model.Magazine;
import com.dalrotor.service.DownloadMagazineService;
import com.dalrotor.storage.MagazineManager;
import com.dalrotor.zenenergy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

/**
 * Adapter class for the card view
 * This displays the list of issue available in the active menu/navigation item
 */

public class IssueRecyclerAdapter extends RecyclerView.Adapter<IssueRecyclerAdapter.ListAdapterHolder>{
    /**
     * Static, so every instance and every static handler reads the list handed to the most
     * recently constructed adapter.
     */
    public static List<CoursesModel> items;
    /**
     * Static context used by the static handlers for resources, for the file-name split and for
     * building Magazine objects.
     */
    private static Context context;
    /**
     * Overwritten on every bind with the item just bound; the local cm inside onBindViewHolder
     * shadows it.
     */
    private static CoursesModel cm;
    /**
     * Holds the Magazine most recently rebuilt by a tap or a button handler; each handler creates
     * a new one from currentItem.
     */
    private static Magazine magazine;
    /**
     * Set only when a tap selects a position different from the last one; null until the first
     * such tap, and the static handlers dereference it.
     */
    public static CoursesModel currentItem;
    /** The item whose download runs, which may no longer be the selected one when it ends. */
    private static CoursesModel downloadItem;
    private static String magazineTitle;
    /**
     * Holder of the most recently bound card; this is what the download start passes to
     * DownloadMagazineService, not necessarily the selected card.
     */
    private static ListAdapterHolder view;
    /**
     * Rebuilt on every bind with a post-processor that scales to height * 0.74 by height; the
     * display call below passes BigCoverActivity.options.
     */
    public static DisplayImageOptions options;
    /**
     * Single download gate. It is set when a download starts, and cleared by setReadBtn, by
     * cancelDownload and when an already downloaded item is opened.
     */
    public static boolean isDownloading = false;
    /**
     * Last cover height measured by the pre-draw listener, shared with the bitmap post-processor;
     * it stays 0 until a pre-draw has run.
     */
    private int height;

    /*
     * This method sets the list of issues available in the navigation item
     * @param   Context Acitivity that will display the list
     * @param   List<CoursesModel>  The list of magazines to be listed
     * @return  None
     */
    public IssueRecyclerAdapter(Context context, List<CoursesModel> items) {
        // Assigning through this writes the static fields, so a second adapter replaces the list
        // and context for all instances.
        this.items = items;
        this.context = context;
    }
    /*
     * This method sets the count of issues in the list
     * @param   None
     * @return  Integer Counts the issues to be listed
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
    /*
     * This method displays the content of the Card View or Magazine model
     * @param   ListAdapterHolder   The card view container
     * @param   int                 Current item position
     * @return  None
     */
    @Override
    public void onBindViewHolder(final ListAdapterHolder listViewHolder, final int i) {
            // The click listener captures this local cm, so a tap uses the cover, title and texts
            // of the item bound here when the bind ran.
            final CoursesModel cm = items.get(i);
            this.cm = cm;
            // Remembered for startDownload; each bind replaces it, so it ends up pointing at the
            // last card laid out.
            view = listViewHolder;

            listViewHolder.courseTitleTv.setText(cm.getTitle());

            // Html.fromHtml renders markup in the subtitle instead of showing the raw tags.
            listViewHolder.courseSubtitleTv.setText(Html.fromHtml(cm.getSubtitle()));
            // Keeps the cover at a fixed aspect ratio: width is 0.74 of the measured height, so a
            // height of 400 px gives a width of 296 px. It runs once per bind; returning true lets
            // the frame draw.
            ViewTreeObserver vto = listViewHolder.courseImage.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    height = listViewHolder.courseImage.getMeasuredHeight();
                    listViewHolder.courseImage.getLayoutParams().width = (int) (height * 0.74);
                    listViewHolder.courseImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });

            // Asks the decoder to subsample the cover so each full-size bitmap is not held in
            // memory.
            BitmapFactory.Options _options = new BitmapFactory.Options();
            _options.inSampleSize = 3;
            _options.inScaled = true;

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(android.R.color.transparent)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .decodingOptions(_options)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bmp) {
                            // Produces a bitmap that matches the width set in onPreDraw, ignoring
                            // the source aspect ratio; the filter flag false picks
                            // nearest-neighbour scaling.
                            return Bitmap.createScaledBitmap(bmp, (int)(height*0.74), height, false);
                        }
                    })
                    .build();

            // Both listener callbacks are empty; the loader alone handles placeholder, caching and
            // display.
            ImageLoader.getInstance().displayImage(cm.getCourseImgUrl(), listViewHolder.courseImage, BigCoverActivity.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
            final int position = i;
            listViewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lastPosition starts at -1, so the first tap always selects. A repeated tap
                    // on the same card only re-records the position and leaves the big cover as it
                    // is.
                    if (lastPosition != position)
                    {
                        currentItem = items.get(position);
                        // The same cover URL fills both the large cover and the background view,
                        // using the activity's display options.
                        ImageLoader.getInstance().displayImage(cm.getCourseImgUrl(), BigCoverActivity.issueCover, BigCoverActivity.options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });
                        ImageLoader.getInstance().displayImage(cm.getCourseImgUrl(), BigCoverActivity.bgCover, BigCoverActivity.options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }
                        });

                        String magazineId = cm.getCourseId();
                        magazineTitle = cm.getTitle();
                        String magazineSubtitle = cm.getSubtitle();
                        String magazineFilepath = cm.getFileName();
                        // For example, with magazine name Zen, "files/Zen/a.pdf" splits into
                        // "files/" and "a.pdf", and element 1 is kept as the relative path.
                        String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
                        magazineFilepath = sFile[1];
                        magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
                        magazine.setPrice(cm.getPrice());
                        // Price is pushed to the activity before the button state is chosen below.
                        BigCoverActivity.setMagazinePrice(magazine);
                        // Three button states: downloaded shows green Read with the meter hidden;
                        // a download in progress for this item shows red Cancel with the meter;
                        // otherwise it shows blue with the price text.
                        if (magazine.isDownloaded()) {
                            BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_green);
                            BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.read));
                            BigCoverActivity.meter.setVisibility(View.GONE);
                        }else {
                            // The downloading flag is kept on the CoursesModel itself, so
                            // selecting the same item again during its download shows Cancel and
                            // the meter.
                            if (currentItem.isDownloading()){
                                BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_red);
                                BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.cancel));
                                BigCoverActivity.meter.setVisibility(View.VISIBLE);
                            }else {
                                BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_blue);
                                BigCoverActivity.actionBtnTxt.setText(cm.getPrice());
                                BigCoverActivity.meter.setVisibility(View.GONE);
                            }
                        }

                        BigCoverActivity.recList.smoothScrollToPosition(position);

                        BigCoverActivity.issueTitle.setText(cm.getTitle());
                        BigCoverActivity.issueSubtitle.setText(cm.getSubtitle());
                        BigCoverActivity.issueDescription.setText(Html.fromHtml(cm.getDescription()));

                    }
                    // Recorded on every tap, selected or not, so the next tap on the same card is
                    // skipped.
                    lastPosition = position;
                }
            });

    }
    /**
     * Per-instance, unlike the static selection fields, so a new adapter resets it to -1.
     */
    private int lastPosition = -1;
    /*
     * This method creates the view holder of the Card View or Magazine model
     * @param   ViewGroup   The parent of the card view
     * @param   int         The view type
     * @return  ListAdapterHolder   The created card view container
     */
    @Override
    public ListAdapterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the card itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.issue_model, viewGroup, false);
        return new ListAdapterHolder(itemView);
    }
    /*
 * This method updates the progress of download and displays in the Big Cover Activity
 * @param   ListAdapterHolder The view component of the Card Model
 * @param   int Current download progress
 * @return  None
 */
    public static void updateProgress(ListAdapterHolder view, int downloadProgress){
        // The meter is a static field of another activity and may be gone. Progress goes into the
        // first value, and a NullPointerException from inside the meter is swallowed.
        if (BigCoverActivity.meter != null){
            try{
                BigCoverActivity.meter.setValues(downloadProgress, 0, 0);
            }catch (NullPointerException n){
            }
        }

    }
    /*
 * This method updates the download button when the download is complete
 * @param   ListAdapterHolder The view component of the Card Model
 * @return  None
 */
    public static void setReadBtn(ListAdapterHolder view){
        // Clears the flag on downloadItem, the item that started the download, because the
        // selection may have moved to another card since then.
        isDownloading = false;
        downloadItem.setDownloading(false);
        try{
            BigCoverActivity.meter.setValues(0, 0, 0);
            BigCoverActivity.meter.setVisibility(View.GONE);
        }catch (NullPointerException n){
        }

        // The button is redrawn from currentItem, the card now on screen, which may differ from
        // the item that just finished; here the subtitle comes from getSmallDescription.
        String magazineId = currentItem.getCourseId();
        magazineTitle = currentItem.getTitle();
        String magazineSubtitle = currentItem.getSmallDescription();
        String magazineFilepath = currentItem.getFileName();
        String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
        magazineFilepath = sFile[1];
        magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
        magazine.setDownloading(false);
        // Sample magazines skip the Read/Cancel/price states and only have their price label
        // restored through the activity.
        if (!magazine.isSample()){
            if (magazine.isDownloaded()){
                BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_green);
                BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.read));
                BigCoverActivity.meter.setVisibility(View.GONE);
            }else{
                if (currentItem.isDownloading()){
                    BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_red);
                    BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.cancel));
                    BigCoverActivity.meter.setVisibility(View.VISIBLE);
                }else{
                    BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_blue);
                    BigCoverActivity.actionBtnTxt.setText(currentItem.getPrice());
                    BigCoverActivity.meter.setVisibility(View.GONE);
                }
            }
        }else {
            BigCoverActivity.setMagazinePrice(magazine);
        }

    }

    /**
     * Looks up the card's child views once per inflation so binds can set them directly.
     */
    public static class ListAdapterHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout card;
        protected RelativeLayout issueInfo;
        protected TextView courseTitleTv;
        protected TextView courseSubtitleTv;
        protected ImageView courseImage;

        public ListAdapterHolder(View v) {
            super(v);
            card = (RelativeLayout)  v.findViewById(R.id.card_view);
            issueInfo = (RelativeLayout)  v.findViewById(R.id.issue_info);
            courseTitleTv = (TextView)  v.findViewById(R.id.course_title);
            courseSubtitleTv = (TextView)  v.findViewById(R.id.course_subtitle);
            courseImage = (ImageView)  v.findViewById(R.id.course_img);

        }
    }

    /*
 * This method handles the events of the Action Button of the Big Cover Selected
 * @param   None
 * @return  None
 */
    public static void actionBtnEvent(){
        // Press of the big action button: a downloaded issue opens in the PDF viewer; otherwise a
        // running download only shows a toast, and an idle state starts a new download.
        String magazineId = currentItem.getCourseId();
        magazineTitle = currentItem.getTitle();
        String magazineSubtitle = currentItem.getSubtitle();
        String magazineFilepath = currentItem.getFileName();
        String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
        magazineFilepath = sFile[1];
        magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
        // Marked paid before the download check and start.
        magazine.setPaid(true);
        //Track Events
        BigCoverActivity.t.setScreenName("Issues: " + currentItem.getTitle());
        BigCoverActivity.t.send(new HitBuilders.ScreenViewBuilder().build());
        if (magazine.isDownloaded()){
            magazine.setDownloading(false);
            isDownloading = false;
            currentItem.setDownloading(false);
            DalroTorApplication.startPDFActivity(context, magazine.getItemPath(), magazineTitle, true);
        }else {
            if (isDownloading){
                Toast.makeText(context, context.getResources().getString(R.string.download_in_progress), 1500).show();
            }else{
                //Track Events
                BigCoverActivity.t.send(new HitBuilders.EventBuilder()
                        .setCategory("Download")
                        .setAction("Downloaded issue")
                        .setLabel(currentItem.getTitle())
                        .build());
                // The service receives the last bound holder, and downloadItem is recorded right
                // after so setReadBtn can clear the right item.
                DownloadMagazineService.startDownload(context, magazine, view);
                downloadItem = currentItem;
                isDownloading = true;
                magazine.setDownloading(true);
                currentItem.setDownloading(true);
                BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_red);
                BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.cancel));
                BigCoverActivity.meter.setVisibility(View.VISIBLE);
            }
        }
    }

    /*
 * This method handles the events of the Sample Button of the Big Cover Selected
 * @param   None
 * @return  None
 */
    public static void sampleBtnEvent(){
        // Sample button: if the full issue is on disk it only shows a toast; otherwise it builds a
        // second Magazine from the sample file name and opens or downloads that.
        BigCoverActivity.t.setScreenName("Issues: " + currentItem.getTitle());
        BigCoverActivity.t.send(new HitBuilders.ScreenViewBuilder().build());
        String magazineId = currentItem.getCourseId();
        magazineTitle = currentItem.getTitle();
        String magazineSubtitle = currentItem.getSubtitle();
        String magazineFilepath = currentItem.getFileName();
        String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
        magazineFilepath = sFile[1];
        magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
        magazine.setPaid(true);
        if (magazine.isDownloaded()){
            Toast.makeText(context, context.getResources().getString(R.string.magazine_downloaded), 1500).show();
        }else {
            //Download Sample
            String magazineId1 = currentItem.getCourseId();
            magazineTitle = currentItem.getTitle();
            String magazineSubtitle1 = currentItem.getSubtitle();
            String magazineSampleFilepath = currentItem.getSampleFileName();
            String[] sFile1 = magazineSampleFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
            magazineSampleFilepath = sFile1[1];
            // Replaces the full-issue Magazine built above; the sample path uses getSampleFileName
            // with the same split.
            magazine = new Magazine(magazineSampleFilepath, magazineTitle, magazineSubtitle1, magazineId1, "", context);
            magazine.setSample(true);
            magazine.setPaid(true);
            // An already downloaded sample opens directly and clears the download flags, as the
            // full issue does in actionBtnEvent.
            if (magazine.isSampleDownloaded()){
                isDownloading = false;
                magazine.setDownloading(false);
                currentItem.setDownloading(false);
                DalroTorApplication.startPDFActivity(context, magazine.getItemPath(), magazineTitle, true);
            }else {
                // Shares the global isDownloading gate with actionBtnEvent, so a sample and a full
                // issue cannot download at the same time.
                if (isDownloading){
                    Toast.makeText(context, context.getResources().getString(R.string.download_in_progress), 1500).show();
                }else{
                    //Track Events
                    BigCoverActivity.t.send(new HitBuilders.EventBuilder()
                            .setCategory("Download")
                            .setAction("Downloaded issue")
                            .setLabel(currentItem.getTitle())
                            .build());
                    DownloadMagazineService.startDownload(context, magazine, view);
                    downloadItem = currentItem;
                    isDownloading = true;
                    magazine.setDownloading(true);
                    currentItem.setDownloading(true);
                    BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_red);
                    BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.cancel));
                    BigCoverActivity.meter.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /*
 * This method is responsible in canceling download of items
 * The downloaded contents of the magazine are deleted and its price is shown again
 * @param   None
 * @return  None
 */
    public static void cancelDownload(){
        // Acts on currentItem. It clears the flags, deletes the magazine directory, removes it
        // from MagazineManager, resets the meter and button to the download label, and sets the
        // service's refresh flag before restoring the price.
        String magazineId = currentItem.getCourseId();
        magazineTitle = currentItem.getTitle();
        String magazineSubtitle = currentItem.getSubtitle();
        String magazineFilepath = currentItem.getFileName();
        String[] sFile = magazineFilepath.split(DalroTorApplication.getMagazineName(context)+"/");
        magazineFilepath = sFile[1];
        magazine = new Magazine(magazineFilepath, magazineTitle, magazineSubtitle, magazineId, "", context);
        magazine.setPrice(currentItem.getPrice());
        IssueRecyclerAdapter.isDownloading = false;
        magazine.setDownloading(false);
        currentItem.setDownloading(false);
        // The files are deleted first, then the record in MagazineManager is removed, both for the
        // Magazine rebuilt from currentItem.
        magazine.clearMagazineDir();
        MagazineManager.removeDownloadedMagazine(context, magazine);
        //Set to normal
        BigCoverActivity.meter.setValues(0, 0, 0);
        BigCoverActivity.meter.setVisibility(View.GONE);
        BigCoverActivity.actionBtn.setBackgroundResource(R.drawable.button_selection_blue);
        BigCoverActivity.actionBtnTxt.setText(context.getResources().getString(R.string.download));
        DownloadMagazineService.refresh = true;
        BigCoverActivity.setMagazinePrice(magazine);
    }
}
