package com.quaremex.sharedpremium;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentFileType extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private FragmentManager fragmentManager;
	private TextView info;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	private FileTypeAdapter adapter;
	private ArrayList<HashMap<String, String>> filetypeitems;
	private GoogleLib googlelib;
	
	/**
	 * Holds 59 extensions in ascending order, one row each in this order. There are no separate
	 * display names, so each row receives only the raw string.
	 */
	String[] filetypeArray = {"3gp"
			,"7z"
			,"alx"
			,"apk"
			,"asf"
			,"avi"
			,"bmp"
			,"cod"
			,"doc"
			,"dwg"
			,"epub"
			,"exe"
			,"flv"
			,"gif"
			,"htm"
			,"html"
			,"ipa"
			,"jad"
			,"jar"
			,"jpg"
			,"kmz"
			,"lit"
			,"m2ts"
			,"m3u"
			,"m4a"
			,"mdb"
			,"mid"
			,"mkv"
			,"mov"
			,"mp3"
			,"mp4"
			,"mpeg"
			,"mpg"
			,"nth"
			,"ogg"
			,"package"
			,"pdf"
			,"png"
			,"pps"
			,"ppt"
			,"prc"
			,"psd"
			,"ra"
			,"ram"
			,"rar"
			,"rm"
			,"rtf"
			,"sis"
			,"srt"
			,"swf"
			,"tif"
			,"txt"
			,"wav"
			,"webm"
			,"wma"
			,"wmv"
			,"wps"
			,"xls"
			,"zip"};
	
	public FragmentFileType() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_filetype, container,
				false);
		setHasOptionsMenu(true);
		fragmentManager = getFragmentManager();
		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		recview = (RecyclerView) rootView.findViewById(R.id.recview_filetype);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		// Stays hidden until connectivity is known. The online branch shows the list; the offline
		// branch shows the message instead.
		recview.setVisibility(View.GONE);

		// Other screens share this view, so it is hidden here in case an earlier load left it
		// showing.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		
		Boolean isInternetPresent = GlobalFunction.isOnline(getActivity());

		if (isInternetPresent) {
			
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();

			recview.setVisibility(View.VISIBLE);
			filetypeitems = new ArrayList<HashMap<String, String>>();
			// Builds one map per extension, for example {"name"="apk"}. Unlike the category rows,
			// these maps carry no "id" key.
			for(int i=0; i<filetypeArray.length; i++){
				HashMap<String, String> filetypeMap = new HashMap<String, String>();
				filetypeMap.put("name", filetypeArray[i]);
				filetypeitems.add(filetypeMap);
			}
			adapter = new FileTypeAdapter(getActivity(), filetypeitems, fragmentManager);		
			recview.setAdapter(adapter);
		} else {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		}
		return rootView;
	}

}
