/*
 * Binds a list of folder entries to rows of list_single_item. Each row shows a name, a child file
 * count, a size string and an image drawable, all read from a FileDetail. The list is held by
 * reference, so getCount and getItem always read its current contents, and every element must be a
 * FileDetail or the cast in getView throws. Every row gets the same click listener, and each row's
 * tagged ViewHolder carries the folder name so code holding the row view can tell rows apart.
 */
package com.velsatec.wac.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.wac.Model.FileDetail;
import com.velsatec.wac.R;

import java.util.ArrayList;

/**
 * custome ListAdapter
 */
public class ListAdapter extends BaseAdapter {
    Context context;
    /**
     * Assigned by reference in the constructor, so changes the caller makes to this list appear on
     * the next redraw.
     */
    ArrayList<Object> elements;
    LayoutInflater mLayoutInflater;
    View.OnClickListener onClickListener;

    public ListAdapter(Context c, ArrayList<Object> elements, View.OnClickListener onClickListener) {
        context = c;
        this.elements = elements;
        this.onClickListener = onClickListener;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int i) {

        return elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position reports its own view type, so a recycled convertView is only ever handed back
     * for the position that built it. For example, five elements give five view types.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder mViewHolder;
        // The first time a row is built, its child views are looked up once and cached in a
        // ViewHolder stored as the view's tag. Later calls for a recycled view reuse that tag
        // instead of searching the view tree again.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.list_single_item, null);
            mViewHolder.contentImage = (ImageView) convertView.findViewById(R.id.folder_thumbnail);
            mViewHolder.fileCount = (TextView) convertView.findViewById(R.id.file_count);
            mViewHolder.size = (TextView) convertView.findViewById(R.id.size);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.folder_title);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        FileDetail fd = (FileDetail) elements.get(i);
        mViewHolder.name.setText(fd.getFolderName());
        // Example: a child count of 3 is shown as "3 file(s)".
        mViewHolder.fileCount.setText(fd.getChildCount() + " file(s)");
        mViewHolder.size.setText(fd.getChildSize());
        mViewHolder.contentImage.setImageDrawable(context.getResources().getDrawable(fd.getImage()));
        // Kept on the holder so anything holding the row view can read, through its tag, which
        // folder the row shows.
        mViewHolder.folderName = fd.getFolderName();
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    public static class ViewHolder {
        TextView name, size, fileCount;
        ImageView contentImage;
        public String folderName;
    }
}
