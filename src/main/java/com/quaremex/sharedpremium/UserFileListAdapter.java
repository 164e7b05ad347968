/*
 * Binds the file maps built by Fragment_Listfileuser to cards that show an icon, a name and a
 * formatted size. Tapping a card opens a FragmentViewFile for that file in frame_viewfile. The
 * same transaction hides the fragment in frame_container and records the change on the back stack.
 */
package com.quaremex.sharedpremium;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserFileListAdapter extends RecyclerView.Adapter<UserFileListAdapter.ViewHolder>{

	/**
	 * Declared as Activity although the constructor takes a FragmentActivity; only getResources is
	 * called on it.
	 */
	private Activity activity;
	private	ArrayList<HashMap<String, String>> userlistitem;	
	private FragmentManager fragmentmanager;
	
	public UserFileListAdapter(FragmentActivity activities, ArrayList<HashMap<String, String>> userlistitems, FragmentManager fragmentManager) {
		activity = activities;
		// The list is kept by reference, so it is the same object the fragment filled.
		userlistitem = userlistitems;
		fragmentmanager = fragmentManager;	
	}
	
	@Override
	public int getItemCount() {
		return userlistitem.size();
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		HashMap<String, String> fileuserssitem = new HashMap<String, String>();	
		fileuserssitem = userlistitem.get(position);
		// Unlike RecentListAdapter, this adapter passes the map's fileid value to the viewer, not
		// its id.
		final String f_id = fileuserssitem.get("fileid");			
		final String f_name = fileuserssitem.get("name");			
		// Size must be a decimal integer string or Integer.parseInt throws; e.g. "1536" is shown
		// as "Size : 1.5 KB".
		final String f_size = GlobalFunction.readableFileSize(Integer.parseInt(fileuserssitem.get("size")));			
		String f_ext = "ic_"+(String)fileuserssitem.get("ext");	
		
		int resID = activity.getResources().getIdentifier(f_ext, "drawable", "com.quaremex.sharedpremium");
		
		// When no ic_<ext> drawable exists, the thumbnail is not set here.
		if (resID != 0){
			holder.thumb.setImageResource(resID);
		}
		
		
		
		holder.name.setText(f_name);
		holder.size.setText("Size : "+f_size);					
	
		holder.cardview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle BundleSource = new Bundle();
				BundleSource.putString("fileid", f_id);
				
				FragmentViewFile fragment = new FragmentViewFile();
			    fragment.setArguments(BundleSource);
				
				FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();				
			    
			    Fragment countainer = fragmentmanager.findFragmentById(R.id.frame_container);
			    fragmentTransaction.hide(countainer);
			    // Any viewer already in frame_viewfile is removed in the same transaction, and the
			    // replace below leaves only the new one there.
			    Fragment viewfile = fragmentmanager.findFragmentById(R.id.frame_viewfile);
			    if(viewfile != null){
			    	fragmentTransaction.remove(viewfile);
			    }
			    // The enter and exit slides apply to the replace that follows; the popup
			    // animations run when Back pops this transaction.
			    fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit,R.anim.popup_show, R.anim.popup_hide ); 
			    fragmentTransaction.replace(R.id.frame_viewfile, fragment);
			    // Back therefore reverses the whole transaction and shows the frame_container
			    // fragment again.
			    fragmentTransaction.addToBackStack(null);
			    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    fragmentTransaction.commit();
				
			}
		});
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder{
        private CardView cardview;
    	private TextView name;
    	private TextView size;
    	private ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            cardview = (CardView)itemView.findViewById(R.id.card_view);
            name = (TextView)itemView.findViewById(R.id.name);
        	size = (TextView)itemView.findViewById(R.id.size);
        	thumb = (ImageView)itemView.findViewById(R.id.thumb);
        }
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_listfileusers, parent, false);
	         ViewHolder vh = new ViewHolder(v);
	         return vh;
	}

}
