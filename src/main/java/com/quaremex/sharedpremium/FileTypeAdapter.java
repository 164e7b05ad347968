/*
 * Lists file types as cards, where each row map supplies only "name". That name is used for the
 * label, through WordUtils.capitalizeFully, and for the icon, as the drawable "ic_" plus the name.
 * A click opens FragmentFileList with "filetype" set to the raw name and "category" set to null,
 * the reverse of CategoryAdapter. The same transaction replaces frame_container, removes any open
 * file view and goes on the back stack.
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

import org.apache.commons.lang3.text.WordUtils;

public class FileTypeAdapter extends RecyclerView.Adapter<FileTypeAdapter.ViewHolder> {

    private ArrayList<HashMap<String, String>> filetypeitem;
    private FragmentActivity activity;
    private FragmentManager fragmentmanager;

    public FileTypeAdapter(FragmentActivity activities, ArrayList<HashMap<String, String>> filetypeitems, FragmentManager fragmentManager)
    {
        this.activity = activities;
        this.filetypeitem = filetypeitems;
        this.fragmentmanager = fragmentManager;
    }

    @Override
    public int getItemCount() {
        return filetypeitem.size();
    }

    @Override
    public void onBindViewHolder(FileTypeAdapter.ViewHolder holder, int position)
    {
        HashMap<String, String> filetypemap = new HashMap<String, String>();
        filetypemap = filetypeitem.get(position);
        final String name = filetypemap.get("name");
        // capitalizeFully lowercases each word and then capitalises its first letter, for example
        // "word document" becomes "Word Document" and "PDF" becomes "Pdf".
        String typename = WordUtils.capitalizeFully(name);
        // Built from the raw name, not the capitalised label, so a stored "pdf" finds ic_pdf,
        // while "PDF" would look for ic_PDF.
        String ext = "ic_"+filetypemap.get("name");
        // A result of 0 means no drawable has that name, and that selects ic_default.
        int resID = activity.getResources().getIdentifier(ext , "drawable", "com.quaremex.sharedpremium");

        if (resID != 0){
            holder.thumb.setImageResource(resID);
        }else{
            holder.thumb.setImageResource(R.drawable.ic_default);
        }
        holder.name.setText(typename);

        holder.cardview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Prepare fragment bundle
                Bundle BundleSource = new Bundle();
                BundleSource.putString("category", null);
                // The raw stored name is passed, not the capitalised label shown on the card.
                BundleSource.putString("filetype", name);

                // Preparing fragment
                FragmentFileList fragment = new FragmentFileList();
                fragment.setArguments(BundleSource);

                FragmentTransaction fragmentTransaction = fragmentmanager.beginTransaction();
                // Set before replace so the animations apply to it and to its reversal on back.
                fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
                fragmentTransaction.replace(R.id.frame_container, fragment);

                // Any file view still open is removed in the same transaction, so one back press
                // restores both frames together.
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
    public FileTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_filetype, parent, false);
        FileTypeAdapter.ViewHolder vh = new FileTypeAdapter.ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cardview;
        private TextView name;
        private ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            cardview = (CardView)itemView.findViewById(R.id.card_view);
            name  = (TextView)itemView.findViewById(R.id.name);
            thumb = (ImageView)itemView.findViewById(R.id.thumb);
        }
    }
}
