/*
 * Shows a list of ChildFiles either as a grid of thumbnails or as detailed rows, with one mode for
 * the whole adapter set by the type string. "video", "image" and "gifs", in any case, give view
 * type 0, a grid cell; any other type gives view type 1, a list row. onCreateViewHolder inflates
 * the matching layout and attaches the shared click listeners, and onBindViewHolder fills the
 * holder from the ChildFiles at that position. Thumbnails load through Glide from the file path,
 * over a placeholder icon chosen by type. Each selection overlay carries its file path as a tag
 * and is visible only while its item is checked.
 */
package com.velsatec.wac.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsatec.wac.Model.ChildFiles;
import com.velsatec.wac.R;
import com.velsatec.wac.Utils.Helper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Every element must be a ChildFiles. A null list counts as empty in getItemCount.
     */
    ArrayList<Object> childFiles ;
    Context context;
    /**
     * Decides both the placeholder icon and the layout. It is compared without regard to case in
     * every check here.
     */
    String type;
    View.OnClickListener clickListener;
    View.OnLongClickListener onLongClickListener;

    public RecyclerViewAdapter(Context context, ArrayList<Object> childFiles, String type, View.OnClickListener clickListener,
                               View.OnLongClickListener onLongClickListener) {
        this.childFiles = childFiles;
        this.context = context;
        this.type = type;
        this.clickListener = clickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildFiles childFile = (ChildFiles) childFiles.get(position);

        // The generic file icon stays when type matches none of the cases below. "video" shares
        // the image icon.
        int drawable = R.drawable.file;
        if(type.toLowerCase().equals("image")) {
            drawable = R.drawable.image;
        } else if(type.toLowerCase().equals("video")) {
            drawable = R.drawable.image;
        } else if(type.toLowerCase().equals("audio")) {
            drawable = R.drawable.audio;
        } else if(type.toLowerCase().equals("gifs")) {
            drawable = R.drawable.gif;
        } else if(type.toLowerCase().equals("voice")) {
            drawable = R.drawable.voice;
        } else if(type.toLowerCase().equals("doc")) {
            // The suffix check is case-sensitive: "a.pdf" gets the PDF icon, but "A.PDF" gets the
            // Word icon.
            if(childFile.getFileName().endsWith(".pdf")) {
                drawable = R.drawable.pdf;
            } else {
                drawable = R.drawable.word;
            }

        }
        switch (holder.getItemViewType()) {
            case 0:

                LocalViewHolderGrid lvg = (LocalViewHolderGrid) holder;
                Glide.with(context).load(childFile.getFilePath())
                        .centerCrop()
                        .placeholder(drawable)
                        .crossFade()
                        .into(lvg.thumbnail);
                // The path tag lets a click handler that receives only the view work out which
                // file was tapped.
                lvg.selectionLayout.setTag(childFile.getFilePath());
                lvg.lastModified.setText(Helper.getDate(childFile.getLastModified(),"dd/MM/yy hh:mm a"));

                /*If the file is checked, show its selection overlay.*/
                if(childFile.isChecked()) {
                    lvg.selectionLayout.setVisibility(View.VISIBLE);
                } else {
                    lvg.selectionLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                LocalViewHolderList lvl = (LocalViewHolderList) holder;
                Glide.with(context).load(childFile.getFilePath())
                        .centerCrop()
                        .placeholder(drawable)
                        .crossFade()
                        .into(lvl.thumbnail);
                lvl.selectionLayout.setTag(childFile.getFilePath());

                /*If the file is checked, show its selection overlay.*/
                if(childFile.isChecked()) {
                    lvl.selectionLayout.setVisibility(View.VISIBLE);
                } else {
                    lvl.selectionLayout.setVisibility(View.GONE);
                }

                lvl.lastModified.setText(Helper.getDate(childFile.getLastModified(),"dd/MM/yy hh:mm a"));
                lvl.fileTitle.setText(childFile.getFileName());

                // The size is read from disk at bind time; File.length gives 0 for a missing file,
                // and Helper.convertSize formats the result.
                lvl.fileSize.setText(Helper.convertSize(new File(childFile.getFilePath()).length()));
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.image_grid_single, parent, false);
                vh =  new LocalViewHolderGrid(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_single_item_detail, parent, false);

                vh = new LocalViewHolderList(itemView);
                break;
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        return (childFiles == null) ? 0 : childFiles.size();
    }

    /**
     * The result depends only on type, never on position, so all items in one adapter share one
     * layout. The fragments rely on this to give grid cells one span and list rows the full width.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = 0;
        if(type.equalsIgnoreCase("video") || type.equalsIgnoreCase("image") || type.equalsIgnoreCase("gifs")) {
            ret = 0;
        } else {
            ret = 1;
        }
        return ret;
    }

    /**
     * Grid cell from image_grid_single. It holds a thumbnail, a selection overlay and the modified
     * time, but no name or size.
     */
    public class LocalViewHolderGrid extends RecyclerView.ViewHolder {
        public String id;
        public ImageView thumbnail;
        RelativeLayout selectionLayout;
        public TextView lastModified;

        public LocalViewHolderGrid(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.grid_image);
            selectionLayout = (RelativeLayout) view.findViewById(R.id.selection_layout_grid);
            lastModified = (TextView) view.findViewById(R.id.last_modified);
            // The listeners are attached once, when the holder is created, so a recycled view
            // keeps them for every later bind.
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(onLongClickListener);
        }
    }

    /**
     * Row from list_single_item_detail. It adds the file name and size to the fields a grid cell
     * has.
     */
    public class LocalViewHolderList extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public String id;
        TextView fileTitle;
        TextView fileSize;
        RelativeLayout selectionLayout;
        public TextView lastModified;


        public LocalViewHolderList(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.folder_thumbnail);
            fileTitle = (TextView) view.findViewById(R.id.folder_title_detail);
            fileSize = (TextView) view.findViewById(R.id.file_size_detail);
            selectionLayout = (RelativeLayout) view.findViewById(R.id.selection_layout_list);
            lastModified = (TextView) view.findViewById(R.id.last_modified);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(onLongClickListener);
        }
    }

}
