/*
 * Shows the details of one shared file, named by the "fileid" fragment argument. The id is
 * encrypted, posted to a remote API in a background task, and the JSON reply fills the title, icon
 * and an HTML info block. Depending on category and extension, further background tasks scrape an
 * embed page for an audio or video stream URL and load a cover thumbnail; when a download link
 * exists, those paths end in OptMenuShow, which builds a floating menu with download, favorite and
 * play actions. Downloads go through the system DownloadManager into the public Downloads folder,
 * and a receiver registered in onStart and removed in onDestroy handles completion. Viewed files
 * are written to a history database, and an ad WebView appears only when the reply carries no ID3
 * or Exif metadata.
 */
package com.quaremex.sharedpremium;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.util.EncodingUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The fields hold both views and values parsed from the API reply; the chained AsyncTasks and
 * click listeners read them later, so they act as state shared across the whole load sequence.
 */
public class FragmentViewFile extends Fragment  {
    private View rootView;
    private WebView adsview;
    private FavoriteDB FavoriteDB;
    private HistoryDB HistoryDB;
    private TextView txt_title,info,fileinfo;
    private ImageView fabAct,icon_favorite,icon_download,snapshot,img_icon,icon_play_stream,icon_play_with;
    private FrameLayout.LayoutParams blueParams;
    private ViewGroup layout_parent;
    private CircularProgressView progress;
    /**
     * Static, so the button is reachable from outside this fragment; it is rebuilt on every
     * onCreateView and stays hidden until OptMenuShow runs.
     */
    public static FloatingActionButton ActButton;
    private SubActionButton.Builder subActionBuilder;
    /**
     * Replaced on each OptMenuShow call and closed in onDestroy; being static, it keeps the last
     * menu built by any instance.
     */
    public static FloatingActionMenu ActMenuOpt;
    private FrameLayout.LayoutParams blueContentParams;
    private Button button_checklink;
    /**
     * Read from the fragment arguments only when the device is online; it is also the key for
     * favorites and history and part of the embed and fallback URLs.
     */
    private String fileid=null;
    B0t1j0MCrypt mcrypt= new B0t1j0MCrypt();
    /**
     * Hex form of the encrypted fileid, sent as the "id" form field of the API request.
     */
    private String idencrypt=null;
    private int blueSubActionButtonSize,blueSubActionButtonContentMargin,redActionMenuRadius;
    /**
     * Sent as the User-Agent header of the API request in ViewFile.
     */
    private String ua="Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) ExampleNetworkPvt/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
    /**
     * Filled from the API reply and by the stream tasks; loadimage reads smallImageLink directly,
     * so it must be set before that task is executed.
     */
    public String smallImageLink=null,video_stream=null,audio_stream=null,SmallCoverUrl=null,BigCoverUrl=null;
    /**
     * The public Downloads directory, used by DloadFiles as the base that every download target
     * must stay inside.
     */
    private File path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private DownloadManager dManager;
    private DownLoadComplte mDownload;
    /**
     * Taken from the reply's "name" field; used as the download file name, the favorite and
     * history title, the audio player title and the file the completion receiver looks for.
     */
    public String name="";
    /**
     * Set while parsing the reply and then used to choose which background task chain runs.
     */
    public boolean is_audio=false,is_video=false,is_download=false;
    public String download_link=null,ext="";
    /**
     * Starts true and is cleared when the reply has ID3 or Exif data, so the ad view is only
     * loaded for files without metadata.
     */
    private boolean viewad=true;
    private GoogleLib googlelib;
    /**
     * Parsed from the reply's "size" string and stored with favorites and history entries.
     */
    public int size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_viewfile, container, false);
        // Every content view starts hidden and is shown only once the API reply supplies data for
        // it.
        setHasOptionsMenu(true);
        info=(TextView) rootView.findViewById(R.id.info);
        info.setVisibility(View.GONE);
        fileinfo=(TextView) rootView.findViewById(R.id.fileinfo);
        fileinfo.setVisibility(View.GONE);
        // The progress view belongs to Main and is shared, so this fragment only toggles its
        // visibility.
        progress=Main.progressView;
        progress.setVisibility(View.GONE);
        button_checklink=(Button) rootView.findViewById(R.id.checklink);
        button_checklink.setText("Check URL");
        button_checklink.setVisibility(View.GONE);
        img_icon=(ImageView) rootView.findViewById(R.id.icon);
        img_icon.setVisibility(View.GONE);
        txt_title=(TextView) rootView.findViewById(R.id.filename);
        txt_title.setVisibility(View.GONE);
        snapshot=(ImageView) rootView.findViewById(R.id.smallImageLink);
        snapshot.setVisibility(View.GONE);
        adsview=(WebView) rootView.findViewById(R.id.adsview);
        adsview.setVisibility(View.GONE);
        layout_parent=(ViewGroup) rootView.findViewById(R.id.relativelayout);
        // The action button is built up front but hidden; OptMenuShow makes it visible and
        // attaches the sub-action menu.
        fabAct = new ImageView(getActivity());
        fabAct.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_action_save));
        ActButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(fabAct)
                .setBackgroundDrawable(R.drawable.button_action_blue_selector)
                .build();
        ActButton.setVisibility(View.GONE);
        FavoriteDB= new FavoriteDB(getActivity());
        HistoryDB= new HistoryDB(getActivity());

        // When offline only the message is shown: no arguments are read and no network task is
        // started.
        if(!GlobalFunction.isOnline(getActivity())){
            String textinfo="Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
            info.setVisibility(View.VISIBLE);
            info.setText(textinfo);
        }else{
            googlelib = Main.googlelib;
            googlelib.analistycs();
            googlelib.displayInterstitial();
            // The arguments must hold a "fileid" string; the encryption below runs on it directly.
            fileid = getArguments().getString("fileid");
            try {
                // If encryption throws, the empty catch means ViewFile never runs and the screen
                // keeps its hidden views.
                idencrypt= B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(fileid));
                new ViewFile().execute();
            } catch (Exception e) {

            }
        }

        return rootView;

    }

    /**
     * Builds the floating menu: url is a stream URL or null, downloadlink the decrypted link, and
     * category "audio", "video" or null. Audio and video get four sub-buttons on the larger
     * radius, anything else just download and favorite on the medium radius.
     */
    public void OptMenuShow(final String url, final String filename, final String downloadlink,final String category)
    {
        ActButton.setVisibility(View.VISIBLE);
        subActionBuilder = new SubActionButton.Builder(getActivity());
        subActionBuilder.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_action_red_selector));
        if(category =="audio" || category=="video") {
            redActionMenuRadius = getResources().getDimensionPixelSize(R.dimen.radius_large);
        }else{
            redActionMenuRadius = getResources().getDimensionPixelSize(R.dimen.radius_medium);
        }
        blueSubActionButtonSize = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_size);
        blueSubActionButtonContentMargin = getResources().getDimensionPixelSize(R.dimen.blue_sub_action_button_content_margin);
        blueContentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        blueContentParams.setMargins(blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin,
                blueSubActionButtonContentMargin);
        // The second setLayoutParams replaces this one, so each sub-button gets the square
        // blueParams size while blueContentParams is used as the margin layout for the icon passed
        // to setContentView.
        subActionBuilder.setLayoutParams(blueContentParams);
        blueParams = new FrameLayout.LayoutParams(blueSubActionButtonSize, blueSubActionButtonSize);
        subActionBuilder.setLayoutParams(blueParams);
        icon_download = new ImageView(getActivity());
        icon_favorite = new ImageView(getActivity());
        icon_play_stream = new ImageView(getActivity());
        icon_play_with = new ImageView(getActivity());
        icon_download.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_download));
        icon_favorite.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorite));
        icon_play_stream.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_over_video));
        icon_play_with.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fab_play));
        // The same category test as the radius choice, so the four-button menu always gets the
        // larger radius.
        if(category =="audio" || category=="video") {
            ActMenuOpt = new FloatingActionMenu.Builder(getActivity())
                    .addSubActionView(subActionBuilder.setContentView(icon_download, blueContentParams).build())
                    .addSubActionView(subActionBuilder.setContentView(icon_favorite, blueContentParams).build())
                    .addSubActionView(subActionBuilder.setContentView(icon_play_stream, blueContentParams).build())
                    .addSubActionView(subActionBuilder.setContentView(icon_play_with, blueContentParams).build())
                    .setRadius(redActionMenuRadius)
                    .attachTo(ActButton)
                    .build();
        }else{
            ActMenuOpt = new FloatingActionMenu.Builder(getActivity())
                    .addSubActionView(subActionBuilder.setContentView(icon_download, blueContentParams).build())
                    .addSubActionView(subActionBuilder.setContentView(icon_favorite, blueContentParams).build())
                    .setRadius(redActionMenuRadius)
                    .attachTo(ActButton)
                    .build();
        }
        // The download action is wired only when a link exists; without one, tapping the icon does
        // nothing.
        if(downloadlink != null) {
            icon_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActMenuOpt.close(true);
                    DloadFiles(downloadlink, filename);
                }
            });
        }
        // Video streams open the in-app VideoPlayer activity with the URL in the "VDO" extra;
        // anything else goes to Main.AudioPlayer with the current file name and this layout as its
        // host.
        if(url !=null) {
            icon_play_stream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActMenuOpt.close(true);
                    if ("video".equals(category)){
                        Intent livevideo = new Intent(getActivity(), VideoPlayer.class);
                        livevideo.putExtra("VDO", url);
                        startActivity(livevideo);
                    }else {
                        Main.AudioPlayer(url, name,layout_parent,getActivity());
                    }
                }
            });
        }
        // Always wired, but the icon is only added to the menu in the audio and video case; it
        // hands the stream URL to an external player by MIME type.
        icon_play_with.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActMenuOpt.close(true);
                if("video".equals(category)) {
                    mediaPlayer(url,"video/*");
                }else{
                    mediaPlayer(url,"audio/*");
                }
            }
        });
        // A non-zero check_favorite result means the fileid is already saved, so the user gets an
        // info dialog instead of a second insert.
        icon_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActMenuOpt.close(true);
                if(FavoriteDB.check_favorite(fileid) != 0){
                    favorite_ready();
                }else{
                    dialog_addtofavorite();
                }
            }

        });
    }

    /**
     * Asks for confirmation before saving. The stored ext is the "ic_"-prefixed icon name built
     * while parsing, so an "mp3" file is saved with "ic_mp3".
     */
    public void dialog_addtofavorite(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialog);
        builder.setMessage("Are you sure want to add it to a favorite?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FavoriteDB.insert_favorite(fileid,name,size,ext);
                Toast.makeText(getActivity(), "Add to Favorite Success", Toast.LENGTH_LONG).show();
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown instead of the add dialog when the file is already a favorite; it only offers Close.
     */
    public void favorite_ready(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialog);
        builder.setMessage("Already added to favorite, Click option menu -> Favorite");
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void mediaPlayer(String source,String mime){
        Uri sources=Uri.parse(source);
        Intent plyrIntent = new Intent(Intent.ACTION_VIEW);
        // Data and type are only attached when a MIME type is given.
        if(mime != null) {
            plyrIntent.setDataAndType(sources, mime);
        }
        startActivity(plyrIntent);
    }

    /**
     * Prepares the ad WebView: transparent background, software layer and JavaScript on, with
     * adsWebViewClient taking every link the page opens.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void adsview() {
        adsview.setVisibility(View.VISIBLE);
        adsview.setBackgroundColor(0x00000000);
        adsview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        adsview.getSettings().setJavaScriptEnabled(true);
        adsview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        adsview.setWebViewClient(new adsWebViewClient());
        String postData = "news=";
        // Loads the ad page with a POST whose body is the "news=" form text converted to bytes.
        adsview.postUrl("http://ads.example/", EncodingUtils.getBytes(postData, "BASE64"));
    }



    /**
     * Queues a download of dUrl into the Downloads folder under fName. The target path is checked
     * first, so a name such as "../other" that resolves outside Downloads makes the method return
     * without starting anything.
     */
    public void DloadFiles(String dUrl,String fName){
        File filename = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/" + fName);
        if(!isInsideFolder(path, filename)){
            return;
        }
        // Shown here and hidden only by DownLoadComplte when a completion broadcast arrives.
        progress.setVisibility(View.VISIBLE);
        // Creates the Downloads folder if it is missing before the request names it as
        // destination.
        if(!path.exists()){
            path.mkdirs();
        }

        if(filename.exists()){
            filename.delete();
        }
        dManager=(DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request mRqRequest = new DownloadManager.Request(Uri.parse(dUrl));
        // Lets the download run over either Wi-Fi or mobile data.
        mRqRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        mRqRequest.setDescription(fName);
        mRqRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fName);
        // The id returned by enqueue is not kept, so completion is matched by file name rather
        // than by request.
        dManager.enqueue(mRqRequest);
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as "Downloads2/x" from passing as inside "Downloads". An
     * IOException counts as outside, so the download is refused.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers the completion receiver each time the fragment starts; onDestroy is where it is
     * unregistered.
     */
    @Override
    public void onStart() {
        super.onStart();
        mDownload =new DownLoadComplte();
        getActivity().registerReceiver(mDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Closes any open menu so its sub-buttons do not stay on screen after the fragment is
        // gone.
        super.onDestroy();
        if(ActMenuOpt != null){
            ActMenuOpt.close(true);
        }
        getActivity().unregisterReceiver(mDownload);
    }

    /**
     * Reacts to download-complete broadcasts: it hides the progress view, and if a file named
     * after the current name exists in Downloads it offers to open the system downloads list.
     */
    private class DownLoadComplte extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only matches this action.
            if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                progress.setVisibility(View.GONE);
                File filepath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+name);
                if(filepath.exists()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialog);
                    builder.setMessage("Download Completed!\nOpen Download..??");
                    builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mView = new Intent();
                            mView.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            startActivity(mView);
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Loads the thumbnail from the smallImageLink field (the ImageView parameters are ignored) and
     * enlarges it by a fixed number of pixels chosen by screen width: 200 when the screen is wider
     * than 700, 100 when the width lies strictly between 500 and 700, otherwise 50. A 320x240
     * image on a 1080-pixel-wide screen becomes 520x440.
     */
    class loadimage extends AsyncTask<ImageView,Void,BitmapDrawable> {
        private ProgressDialog dialog;
        BitmapDrawable resizedBitmap =null;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Getting Image Thumbnail\nOne moment please...");
            dialog.show();
        }
        @Override
        protected BitmapDrawable doInBackground(ImageView... params) {
            try {
                String smallImageLink_= smallImageLink;
                URL url = new URL(smallImageLink_);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // The stream is only decoded on HTTP 200; any other status leaves resizedBitmap
                // null.
                int status = connection.getResponseCode();
                InputStream in = connection.getInputStream();
                if(status ==200 && in !=null) {
                    Bitmap imgview = BitmapFactory.decodeStream(in);
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels,ratio;
                    if(width > 700) {
                        ratio=200;
                    }else if(width > 500 && width < 700){
                        ratio=100;
                    }else{
                        ratio=50;
                    }
                    // decodeStream gives null for data that is not an image, and then no drawable
                    // is produced.
                    if (imgview != null) {
                        int bitmapHeight = imgview.getHeight();
                        int bitmapWidth = imgview.getWidth();
                        int newWidth = bitmapWidth + ratio;
                        int newHeight = bitmapHeight + ratio;
                        Resources resources = getActivity().getResources();
                        Bitmap bitmap=Bitmap.createScaledBitmap(imgview, newWidth, newHeight, true);
                        resizedBitmap = new BitmapDrawable(resources, bitmap);
                    }
                }
            }catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            // Null when the URL is bad, the request fails or the image can't be decoded;
            // onPostExecute then sets an empty drawable.
            return resizedBitmap;
        }
        @Override
        protected void onPostExecute(BitmapDrawable drawable){
            dialog.dismiss();
            snapshot.setVisibility(View.VISIBLE);
            snapshot.setImageDrawable(drawable);
            // When the file is a video, this chains on to the stream lookup, so the video branch
            // with a thumbnail still ends in OptMenuShow.
            if(video_stream != null){
                new loadvideostream().execute();
            }
        }
    }

    /**
     * Fetches the audio embed page with Jsoup and reads the value attributes of the inputs whose
     * class is jsPreviewUrl (the stream), jsSmallCoverUrl and jsBigCoverUrl; the [class=...]
     * selector needs the whole class attribute to equal that name.
     */
    class loadaudiostream extends AsyncTask<String,String,String> {
        private ProgressDialog dialog;
        private String content=null;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Getting Audio Stream URL\nOne moment please...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Document doc = Jsoup.connect(audio_stream).get();
                Element StreamGET=doc.select("input[class=jsPreviewUrl]").first();
                Element jsSmallCoverUrl=doc.select("input[class=jsSmallCoverUrl]").first();
                Element jsBigCoverUrl=doc.select("input[class=jsBigCoverUrl]").first();
                if(jsSmallCoverUrl !=null){
                    SmallCoverUrl=jsSmallCoverUrl.attr("value");
                }
                if(jsBigCoverUrl !=null){
                    BigCoverUrl=jsBigCoverUrl.attr("value");
                }
                if(StreamGET !=null){
                    content=StreamGET.attr("value");
                }
            } catch (IOException e) {

            }
            // Null when the page fails to load or has no preview input, which leads to the basic
            // menu.
            return content;
        }
        @Override
        protected void onPostExecute(String Content){
            dialog.dismiss();
            if(Content !=null) {
                // The big cover is preferred over the small one and overwrites smallImageLink
                // before loadimage reads it.
                if(BigCoverUrl != null){
                    smallImageLink=BigCoverUrl;
                    new loadimage().execute();
                }else if(SmallCoverUrl !=null){
                    smallImageLink=SmallCoverUrl;
                    new loadimage().execute();
                }
                // A found stream gives the four-button audio menu; without one the menu falls back
                // to download and favorite only.
                OptMenuShow(Content,name,download_link,"audio");
            }else{
                OptMenuShow(null,name,download_link,null);
            }
        }
    }

    class loadvideostream extends AsyncTask<String,String,String> {
        private ProgressDialog dialog;
        private String content=null;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Getting Video Stream URL\nOne moment please...");
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                Document doc= Jsoup.connect(video_stream).get();
                String htmlString=doc.html();
                Pattern PatternVideo = Pattern.compile("file:\"(\\S+)\"");
                Matcher MatcherVideo =PatternVideo.matcher(htmlString);
                if (MatcherVideo.find()) {
                    content=MatcherVideo.group(1);
                }
            }catch (IOException e){

            }
            return  content;
        }
        @Override
        protected void onPostExecute(String Content){
            dialog.dismiss();
            // Null content means no match or a failed fetch, and then the menu is built without a
            // stream URL or category.
            if(Content !=null) {
                OptMenuShow(Content,name,download_link,"video");
            }else{
                OptMenuShow(null,name,download_link,null);
            }
        }
    }

    /**
     * Posts the encrypted id to the API, reads the JSON reply and drives the rest of the screen
     * from it. Any exception during the request leaves contents null, which shows the file-removed
     * message.
     */
    class ViewFile extends AsyncTask<String, String, String> {
        private String contents = null,category,extname,sourcelink,infofile="";

        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL("http://api.example/4sharedpremium/smart_view_file.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", ua);
                // Gives up after 15 seconds to connect or 10 seconds without data while reading.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Uri.Builder is used only to form-encode the single pair "id=<hex>" written as
                // the POST body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", idencrypt);
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                InputStream is = conn.getInputStream();
                // ISO-8859-1 turns each byte into one character; readLine drops line breaks, so
                // "\n" is added back for each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                contents = sb.toString();
            } catch (Exception e) {

            }
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // The reply must contain "error" with the string value "false"; a missing
                    // field or invalid JSON ends in the JSONException branch.
                    JSONObject jsonObj = new JSONObject(result);
                    String error = jsonObj.getString("error");
                    if (error.equals("false")) {
                        img_icon.setVisibility(View.VISIBLE);
                        txt_title.setVisibility(View.VISIBLE);
                        fileinfo.setVisibility(View.VISIBLE);
                        name = jsonObj.getString("name");
                        txt_title.setText(name);
                        String date = jsonObj.getString("date");
                        // The date string is parsed by Joda's DateTime constructor in the device
                        // time zone and printed as day-month-year with the 12-hour "hh" hour
                        // field.
                        DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
                        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy hh:mm:ss").withZone(timeZone);
                        DateTime datetime = new DateTime(date, timeZone);
                        String dateoutput = formatter.print(datetime);
                        infofile = infofile + "Date : " + dateoutput + "<br/>";
                        // The size arrives as a string and is parsed to int before GlobalFunction
                        // turns it into a readable size.
                        size = Integer.parseInt(jsonObj.getString("size"));
                        String filesize = GlobalFunction.readableFileSize(size);
                        infofile = infofile + "Size : " + filesize + "<br/>";
                        if (!jsonObj.isNull("cat")) {
                            category = jsonObj.getString("cat");
                            infofile = infofile + "Category : " + category + "<br/>";
                        }
                        if (!jsonObj.isNull("OriLink")) {
                            sourcelink = jsonObj.getString("OriLink");
                        }
                        // The icon is looked up as a drawable named "ic_" plus the extension, e.g.
                        // "pdf" gives "ic_pdf"; getIdentifier returns 0 when no such drawable
                        // exists, and the default icon is used.
                        if (!jsonObj.isNull("ext")) {
                            extname = jsonObj.getString("ext");
                            ext = "ic_" + extname;
                            int resID = getActivity().getResources().getIdentifier(ext, "drawable", "com.quaremex.sharedpremium");
                            if (resID != 0) {
                                img_icon.setImageResource(resID);
                            } else {
                                img_icon.setImageResource(R.drawable.ic_default);
                            }
                        }
                        if (!jsonObj.isNull("downloadCount")) {
                            String dCount = jsonObj.getString("downloadCount");
                            infofile = infofile + "Hits : " + dCount + "<br/>";
                        }
                        // Each non-empty ID3 entry becomes a capitalized label line, so "bitrate"
                        // with "320" shows as "Bitrate : 320 kbps"; the order follows the JSON
                        // object's key iteration.
                        if (!jsonObj.isNull("ID3")) {
                            viewad = false;
                            JSONObject infoObj = jsonObj.getJSONObject("ID3");
                            Iterator<?> keys = infoObj.keys();
                            while (keys.hasNext()) {
                                String currentDynamicKey = (String) keys.next();
                                String currentDynamicValue = infoObj.getString(currentDynamicKey);
                                if (currentDynamicValue.length() != 0) {
                                    String currentKey = WordUtils.capitalize(currentDynamicKey);
                                    String currentValue = currentDynamicValue;
                                    if ("bitrate".equals(currentDynamicKey)) {
                                        currentValue = currentDynamicValue + " kbps";
                                    }
                                    infofile = infofile + currentKey + " : " + currentValue + "<br/>";
                                }
                            }
                        }
                        // Same listing for Exif data, without any unit added.
                        if (!jsonObj.isNull("ExifInfo")) {
                            viewad = false;
                            JSONObject infoObj = jsonObj.getJSONObject("ExifInfo");
                            Iterator<?> keys = infoObj.keys();
                            while (keys.hasNext()) {
                                String currentDynamicKey = (String) keys.next();
                                String currentDynamicValue = infoObj.getString(currentDynamicKey);
                                if (currentDynamicValue.length() != 0) {
                                    String currentKey = WordUtils.capitalize(currentDynamicKey);
                                    infofile = infofile + currentKey + " : " + currentDynamicValue + "<br/>";
                                }
                            }
                        }
                        // is_download is set before decryption, so a failed decrypt leaves the
                        // link null and the later check, which needs both, treats the file as
                        // unavailable.
                        if (!jsonObj.isNull("stream")) {
                            is_download = true;
                            try {
                                download_link = new String(mcrypt.decrypt(jsonObj.getString("stream")));
                            }catch (Exception e){

                            }
                        }
                        if (!jsonObj.isNull("smallImageLink")) {
                            smallImageLink = jsonObj.getString("smallImageLink");
                        }
                        // Audio is recognised by category "mp3" or an mp3, m4a or ogg extension;
                        // its embed page URL is built from fileid.
                        if ("mp3".equals(category) || "mp3".equals(extname) || "m4a".equals(extname) || "ogg".equals(extname)) {
                            audio_stream = "http://www.4shared.com/web/embed/audio/file/" + fileid;
                            is_audio = true;
                        }
                        // Video is recognised only by category "video".
                        if ("video".equals(category)) {
                            video_stream = "http://www.4shared.com/web/embed/file/" + fileid;
                            is_video = true;
                        }
                        // With a link: video loads the thumbnail first when there is one
                        // (loadimage then chains to the video stream), otherwise goes straight to
                        // the stream; audio runs the audio scrape; other files show the thumbnail
                        // if any and get the two-button menu at once.
                        if (is_download && download_link != null) {
                            if (is_video) {
                                if (smallImageLink != null) {
                                    new loadimage().execute();
                                } else {
                                    new loadvideostream().execute();
                                }
                            } else if (is_audio) {
                                new loadaudiostream().execute();
                            } else {
                                if (smallImageLink != null) {
                                    new loadimage().execute();
                                }
                                OptMenuShow(null,name,download_link,null);
                            }
                        } else {
                            // Without a usable link the info block gets the removed notice and the
                            // check button opens the reply's OriLink address.
                            infofile = infofile + "<br/><b>Opps.. Look like file has removed<br/>You can check link by click check button";
                            button_checklink.setVisibility(View.VISIBLE);
                            button_checklink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(sourcelink));
                                    startActivity(i);
                                }
                            });
                        }
                        // LinkMovementMethod makes links inside the HTML info text clickable.
                        fileinfo.setMovementMethod(LinkMovementMethod.getInstance());
                        fileinfo.setText(Html.fromHtml(infofile));

                        // A file is added to history only once; after that, delOld is called
                        // whenever the stored count is above 20.
                        if (HistoryDB.check_history(fileid) == 0) {
                            HistoryDB.insert_history(fileid, name, size, extname);
                        }
                        if (HistoryDB.getcount_history() > 20) {
                            HistoryDB.delOld();
                        }
                        // Ads load only when neither ID3 nor Exif data cleared viewad.
                        if (viewad) {
                            adsview();
                        }
                    } else {
                        // The API reported an error, so the check button opens a file page URL
                        // built from fileid.
                        String textinfo = "Ops... Look like file has removed.\nYou can check link by click check button";
                        info.setVisibility(View.VISIBLE);
                        info.setText(textinfo);
                        button_checklink.setVisibility(View.VISIBLE);
                        button_checklink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("http://www.4shared.com/file/" + fileid + "/file.htm"));
                                startActivity(i);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply is handled the same way as an API error.
                    String textinfo = "Ops... Look like file has removed.\nYou can check link by click check button";
                    info.setVisibility(View.VISIBLE);
                    info.setText(textinfo);
                    button_checklink.setVisibility(View.VISIBLE);
                    button_checklink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("http://www.4shared.com/file/" + fileid + "/file.htm"));
                            startActivity(i);
                        }
                    });
                }
            } else {
                // A null result means the request itself failed, and the same fallback message and
                // button are shown.
                String textinfo = "Ops... Look like file has removed.\nYou can check link by click check button";
                info.setVisibility(View.VISIBLE);
                info.setText(textinfo);
                button_checklink.setVisibility(View.VISIBLE);
                button_checklink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.4shared.com/file/" + fileid + "/file.htm"));
                        startActivity(i);
                    }
                });
            }
        }
    }

    private class adsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("market://")){
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }else{
                String browser=GlobalFunction.getBrowser(getActivity());
                if(browser != null){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(browser);
                    try {
                        startActivity(intent);
                    }catch (Exception e){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                }else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            // Returning true tells the WebView the URL was handled, so it never loads the link
            // itself.
            return true;
        }
    }
}
