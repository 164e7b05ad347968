/*
 * Shows category rows, each a map with "name" and "id", as cards in a RecyclerView. Each bind sets
 * the card text and a click listener. The listener opens a FragmentFileList whose arguments carry
 * the category id and a null "filetype". The same transaction replaces the content of
 * frame_container, removes any file view open in frame_viewfile, and is pushed onto the back
 * stack, so one back press undoes both changes.
 */
package com.quaremex.sharedpremium;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Held by reference and read by position on each bind; the caller owns changes to it.
     */
    private ArrayList<HashMap<String, String>> categoryitem;
    private FragmentManager fragmentmanager;

    public CategoryAdapter(ArrayList<HashMap<String, String>> categoryitems, FragmentManager fragmentManager)
    {
        this.categoryitem = categoryitems;
        this.fragmentmanager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return categoryitem.size();
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position)
    {
        HashMap<String, String> catmap = new HashMap<String, String>();
        catmap = categoryitem.get(position);
        final String cat_name = catmap.get("name");
        final String cat_id = catmap.get("id");

        holder.name.setText(cat_name);

        // Click Listener
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Prepare fragment bundle
                Bundle BundleSource = new Bundle();
                BundleSource.putString("category", cat_id);
                // Both keys are always put, one of them as null, so the receiving fragment finds
                // both present; FileTypeAdapter fills them the other way round.
                BundleSource.putString("filetype", null);

                // Preparing fragment
                FragmentFileList fragment = new FragmentFileList();
                fragment.setArguments(BundleSource);

                FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
                // Set before replace so the slide animations apply to it, and the popup animations
                // apply when the back stack is popped.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
                // Unlike the file-view adapters, this replaces the fragment in frame_container
                // instead of hiding it, and the back stack brings the previous one back.
                fragmentTransaction.replace(R.id.frame_container, fragment);

                // A file view left open beside the old list is closed in the same transaction, so
                // it does not remain over the new list.
                Fragment viewfile = fragmentmanager.findFragmentById(R.id.frame_viewfile);
                if (viewfile != null)
                {
                    fragmentTransaction.remove(viewfile);
                }
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_category, parent, false);
        CategoryAdapter.ViewHolder vh = new CategoryAdapter.ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardview;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            cardview = (CardView)itemView.findViewById(R.id.card_view);
            name  = (TextView)itemView.findViewById(R.id.name);
        }
    }
}
