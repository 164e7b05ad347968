/*
 * Lists saved favourites, each a map with "id", "fid", "name", "size" and "ext", as rows in a
 * RecyclerView, and lets the user open or remove each one. Tapping a row's layout hides
 * frame_container and opens FragmentViewFile for that row's "fid" in frame_viewfile as one
 * back-stack entry. Tapping the row's remove icon shows a confirmation dialog through
 * notif_delete_favorite. On Yes, the entry is deleted from FavoriteDB by its "id", dropped from
 * the list the adapter shares with its caller, and the view is refreshed. When the list becomes
 * empty, textinfo is shown with a message.
 */
package com.quaremex.sharedpremium;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    /**
     * This is the caller's list, not a copy, so removing an entry here also removes it for the
     * caller.
     */
    private ArrayList<HashMap<String, String>> favorite_list;
    private FavoriteDB favoritedb;
    private FragmentActivity activity;
    private FragmentManager fragmentmanager;
    /**
     * Supplied by the caller and touched only when the last favourite is removed.
     */
    private TextView textinfo;

    public FavoriteAdapter(FragmentActivity activities, ArrayList<HashMap<String, String>> favoritelist, FavoriteDB favoriteDB, FragmentManager fragmentManager, TextView info)
    {
        this.activity = activities;
        this.favorite_list = favoritelist;
        this.favoritedb = favoriteDB;
        this.fragmentmanager = fragmentManager;
        this.textinfo = info;
    }

    @Override
    public int getItemCount() {
        return favorite_list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        HashMap<String, String> favoritemap = new HashMap<String, String>();
        favoritemap = favorite_list.get(position);
        // "id" is the local favorite-table key used for deletion, while "fid" is the file id
        // passed to the viewer; both come from FavoriteDB.favoritelist as decimal text.
        final int id = Integer.parseInt(favoritemap.get("id"));
        final String f_id = favoritemap.get("fid");
        final String f_name = favoritemap.get("name");
        final int f_size = Integer.parseInt(favoritemap.get("size"));
        String filesize = GlobalFunction.readableFileSize(f_size);
        final String f_ext = favoritemap.get("ext");
        // The stored ext is used directly as the drawable name, with no prefix, and a result of 0
        // selects ic_default.
        int resID = activity.getResources().getIdentifier(f_ext , "drawable", "com.quaremex.sharedpremium");

        if (resID != 0){
            holder.thumb.setImageResource(resID);
        }else{
            holder.thumb.setImageResource(R.drawable.ic_default);
        }
        holder.name.setText(f_name);
        holder.size.setText(filesize);

        holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notif_delete_favorite(id, f_name, position);
            }
        });

        // Click Listener
        holder.relativelayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Prepare fragment bundle
                Bundle BundleSource = new Bundle();
                BundleSource.putString("fileid", f_id);

                // Preparing fragment
                FragmentViewFile fragment = new FragmentViewFile();
                fragment.setArguments(BundleSource);

                FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
                Fragment countainer = fragmentmanager.findFragmentById(R.id.frame_container);
                // The list is hidden rather than replaced, so it keeps its scroll and state and
                // shows again when back is pressed.
                fragmentTransaction.hide(countainer);

                // A previous viewer is removed in the same transaction, so frame_viewfile holds
                // only the new one.
                Fragment viewfile = fragmentmanager.findFragmentById(R.id.frame_viewfile);
                if (viewfile != null)
                {
                    fragmentTransaction.remove(viewfile);
                }
                // Added before replace so the enter, exit and pop animations apply to that
                // replace.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
                fragmentTransaction.replace(R.id.frame_viewfile, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_favoritelist, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private TextView name;
        private TextView size;
        private ImageView remove;
        private RelativeLayout relativelayout;

        public ViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView)itemView.findViewById(R.id.thumb);
            name  = (TextView)itemView.findViewById(R.id.name);
            size  = (TextView)itemView.findViewById(R.id.size);
            remove = (ImageView)itemView.findViewById(R.id.remove);
            relativelayout = (RelativeLayout)itemView.findViewById(R.id.relativelayout);
        }
    }

    /**
     * Asks for confirmation before removing a favourite: id is the favorite-table key, name
     * appears in the message, and position is the index to drop from favorite_list.
     */
    public void notif_delete_favorite(final int id, String name, final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        builder.setMessage("Are you sure remove \""+name+"\" from favorite?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The database row goes first and then the in-memory entry, so the database and
                // the list agree once both calls return.
                favoritedb.delete_favorite(id);
                favorite_list.remove(position);
                notifyDataSetChanged();
                // This branch runs only when the removed row was the last one. With a single row
                // at position 0 the size becomes 0 and the message appears; with two rows,
                // removing position 1 leaves a size of 1, so the else branch calls
                // notifyItemRemoved(1).
                if (getItemCount() == 0 && position == 0)
                {
                    textinfo.setVisibility(View.VISIBLE);
                    String txtinfo = "Ops... You have not Favorite List";
                    textinfo.setText(txtinfo);
                }
                else
                {
                    notifyItemRemoved(position);
                }

            }
        });

        // Cancel only closes the dialog and leaves both the list and the database untouched.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
