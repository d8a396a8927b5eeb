/*
 * Shows the hosting DetailActivity's received files and handles taps on them, either toggling
 * selection or opening the file in another app. onAttach keeps the activity, and onCreateView
 * reads its fileListReceived and type to build the RecyclerViewAdapter. That adapter is stored
 * back on the activity as recyclerViewAdapterReceived; when the list is null or empty, the no-file
 * text is shown instead. Both listeners lead into handleClick. After a long press sets the
 * activity's enableLongPress flag, every tap toggles an item through updateCheck and refreshes the
 * activity's select-all box and its delete and share icons.
 */
package com.velsatec.wac.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.wac.Adapter.RecyclerViewAdapter;
import com.velsatec.wac.DetailActivity;
import com.velsatec.wac.Model.ChildFiles;
import com.velsatec.wac.R;
import com.velsatec.wac.Utils.MyLog;

import java.io.File;

public class Received extends Fragment {

    DetailActivity detailActivity;
    RecyclerView fileChildListView;
    String tag = "Received";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment, container, false);
        fileChildListView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        TextView noFile = (TextView) rootView.findViewById(R.id.no_file);
        // Grid cells take 1 of the 4 spans, so four fit in a row, while list rows take all 4 and
        // fill the width.
        final int spanCount = 4;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        fileChildListView.setLayoutManager(mLayoutManager);
        fileChildListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built only when there is at least one file. Otherwise
        // recyclerViewAdapterReceived is not assigned here.
        if(detailActivity.fileListReceived != null && detailActivity.fileListReceived.size() > 0) {
            detailActivity.recyclerViewAdapterReceived = new RecyclerViewAdapter(getActivity(), detailActivity.fileListReceived, detailActivity.type,onClickListener, onLongClickListener);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (detailActivity.recyclerViewAdapterReceived.getItemViewType(position) == 0) ? 1 : spanCount;
                }
            });
            fileChildListView.setAdapter(detailActivity.recyclerViewAdapterReceived);
            fileChildListView.setVisibility(View.VISIBLE);
            noFile.setVisibility(View.GONE);
        } else {
            fileChildListView.setVisibility(View.GONE);
            noFile.setVisibility(View.VISIBLE);
        }
        return  rootView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    View.OnLongClickListener  onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Setting the flag turns later plain taps from opening files into toggling selection.
            // Returning true consumes the press, so no click event follows it.
            detailActivity.enableLongPress = true;
            handleClick(v);
            return true;
        }
    };


    private void handleClick(View v) {
        // The clicked view must be the root of the layout the adapter inflated for the current
        // type.
        ViewGroup vg = (ViewGroup) v;
        RelativeLayout selectionLayout;
        if(detailActivity.type.equalsIgnoreCase("video") || detailActivity.type.equalsIgnoreCase("image") ||
                detailActivity.type.equalsIgnoreCase("gifs")) {
            // In the grid layout the selection overlay is the root's second child. In the list
            // layout it is the second child of the root's first child, so reordering either
            // layout's children changes what is found here.
            selectionLayout = (RelativeLayout) vg.getChildAt(1);
        } else {
            selectionLayout = (RelativeLayout) ((ViewGroup)vg.getChildAt(0)).getChildAt(1);
        }
        // This is the file path tag set in onBindViewHolder.
        String filePath = (String) selectionLayout.getTag();
        if(detailActivity.enableLongPress) {
            // The overlay's visibility stands for the current checked state, so the new state is
            // its opposite.
            boolean state = (selectionLayout.getVisibility() == View.VISIBLE);
            // updateCheck also triggers a rebind that sets the overlay from the checked flag.
            // Setting the visibility here gives the same result on the tapped view directly.
            updateCheck(filePath, !state);
            if(state) {
                selectionLayout.setVisibility(View.GONE);
            }else {
                selectionLayout.setVisibility(View.VISIBLE);
            }
            // "Select all" is ticked only when the selected count equals DetailActivity.totalFileCount.
            if(detailActivity.fetchSelectedList().size() == DetailActivity.totalFileCount) {
                detailActivity.selectAll.setChecked(true);
            } else {
                detailActivity.selectAll.setChecked(false);
            }

            // The delete and share icons show only while at least one file is selected.
            if(detailActivity.fetchSelectedList().size() == 0) {
                detailActivity.deleteImage.setVisibility(View.GONE);
                detailActivity.shareImage.setVisibility(View.GONE);
            } else {
                detailActivity.deleteImage.setVisibility(View.VISIBLE);
                detailActivity.shareImage.setVisibility(View.VISIBLE);
            }
        } else {
            // The URI comes from the app's FileProvider, whose authority is the package name plus
            // ".provider". Each intent below grants read permission so the receiving app can open
            // the file.
            Uri uri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName() + ".provider", new File(filePath));
            // Images, video and gifs, and voice and audio each use a wildcard MIME type. Any other
            // type falls through to a MIME type looked up from the file's extension.
            if(detailActivity.type.equalsIgnoreCase("image")) {
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri,"image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else if(detailActivity.type.equalsIgnoreCase("video") || detailActivity.type.equalsIgnoreCase("gifs")) {
                Intent intent =new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else if(detailActivity.type.equalsIgnoreCase("voice") || detailActivity.type.equalsIgnoreCase("audio")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else if (!filePath.isEmpty()) {
                // Reached only for a non-empty path of some other type. An empty path opens
                // nothing.
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                // Example: "/files/Report.PDF" gives the extension "pdf", and the intent uses the
                // MIME type mapped to that extension.
                String mimeType = myMime.getMimeTypeFromExtension(fileExt(filePath));
                newIntent.setDataAndType(uri, mimeType);
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    getActivity().startActivity(newIntent);
                } catch (ActivityNotFoundException e) {
                    // If no installed app accepts this MIME type, the exception is caught and a
                    // long toast is shown.
                    Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Returns the lowercased text after the last dot. Any query part is cut first, then anything
     * from the first "%" or "/" in the extension. Examples: "a/b.Mp4?x=1" becomes "a/b.Mp4", then
     * "Mp4", then "mp4"; "dir.v2/file" gives "v2". It returns null when there is no dot.
     */
    private String fileExt(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains("/")) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

    /**
     * Sets the flag on the first ChildFiles whose path matches without regard to case, then
     * redraws the whole received list. A path with no match changes nothing but still triggers the
     * redraw.
     */
    private void updateCheck(String path, boolean state) {
        MyLog.v(tag, "Nora checking update for [" + path + "]state[" + state + "]");
        for(int i=0;i< detailActivity.fileListReceived.size(); i++){
            ChildFiles childFile = (ChildFiles) detailActivity.fileListReceived.get(i);
            if(childFile.getFilePath().equalsIgnoreCase(path)) {
                childFile.setChecked(state);
                break;
            }
        }
        detailActivity.recyclerViewAdapterReceived.notifyDataSetChanged();
    }

    /**
     * onCreateView reads detailActivity, so this fragment must be attached to a DetailActivity,
     * which happens before its view is created. The cast throws for any other host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        detailActivity = (DetailActivity) activity;
    }

}
