/*
 * Feeds a RecyclerView with history rows, each a map of strings with the keys "fid", "name", "ext"
 * and "size". onCreateViewHolder inflates cardview_history, and the ViewHolder looks up its four
 * child views once so that each bind can reuse them. onBindViewHolder fills those views from the
 * row at the given position and attaches a click listener to the card. A click hides whatever
 * fragment sits in frame_container and opens a FragmentViewFile for that row's "fid" in
 * frame_viewfile, all as one back-stack entry, so pressing back restores the list.
 */
package com.quaremex.sharedpremium;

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

public class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.ViewHolder> {

    /**
     * Rows are read by position on every bind and never changed here, so the caller must notify
     * the adapter whenever it changes this list.
     */
    private ArrayList<HashMap<String, String>> historyitem;
    private FragmentActivity activity;
    private FragmentManager fragmentmanager;

    public AdapterHistory(FragmentActivity activities, ArrayList<HashMap<String, String>> historyitems, FragmentManager fragmentManager)
    {
        this.activity = activities;
        this.historyitem = historyitems;
        this.fragmentmanager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return historyitem.size();
    }

    @Override
    public void onBindViewHolder(AdapterHistory.ViewHolder holder, int position)
    {
        HashMap<String, String> historymap = new HashMap<String, String>();
        historymap = historyitem.get(position);
        final String f_id    = historymap.get("fid");
        final String f_name  = historymap.get("name");
        // The drawable name comes from the extension, for example ext "pdf" gives "ic_pdf"; a
        // missing "ext" key gives "ic_null" by string concatenation.
        final String f_ext   = "ic_"+historymap.get("ext");
        // Integer.parseInt throws NumberFormatException when "size" is absent or is not decimal
        // integer text, which stops the bind.
        final int f_size = Integer.parseInt(historymap.get("size"));

        // getIdentifier returns 0 when the package has no drawable of that name, and that 0
        // selects ic_default below.
        int resID = activity.getResources().getIdentifier(f_ext , "drawable", "com.quaremex.sharedpremium");
        if (resID != 0){
            holder.thumb.setImageResource(resID);
        }else{
            holder.thumb.setImageResource(R.drawable.ic_default);
        }
        holder.name.setText(f_name);
        String filesize = GlobalFunction.readableFileSize(f_size);
        holder.size.setText(filesize);

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Prepare fragment bundle
                Bundle BundleSource = new Bundle();
                BundleSource.putString("fileid", f_id);

                // Preparing fragment
                FragmentViewFile fragment = new FragmentViewFile();
                fragment.setArguments(BundleSource);

                FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
                // The list fragment is hidden rather than replaced, so it keeps its state and
                // shows again when this transaction is popped.
                Fragment countainer = fragmentmanager.findFragmentById(R.id.frame_container);
                fragmentTransaction.hide(countainer);

                // Any earlier file view is removed in the same transaction, so only one viewer
                // occupies frame_viewfile.
                Fragment viewfile = fragmentmanager.findFragmentById(R.id.frame_viewfile);
                if (viewfile != null)
                {
                    fragmentTransaction.remove(viewfile);
                }
                // The four ids are the enter, exit, pop-enter and pop-exit animations, and they
                // apply to the operations added after this call, here the replace.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
                fragmentTransaction.replace(R.id.frame_viewfile, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public AdapterHistory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_history, parent, false);
        AdapterHistory.ViewHolder vh = new AdapterHistory.ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardview;
        private TextView name;
        private TextView size;
        private ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            cardview = (CardView)itemView.findViewById(R.id.card_view);
            name  = (TextView)itemView.findViewById(R.id.name);
            size  = (TextView)itemView.findViewById(R.id.size);
            thumb = (ImageView)itemView.findViewById(R.id.thumb);
        }
    }
}
