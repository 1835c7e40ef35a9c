/*
 * ListView adapter that shows a FileList as one flat list, with every directory first and then
 * every file. Each row shows an icon, the entry's name and a visible checkbox. A row is inflated
 * once and reused after that through a ViewHolder kept in its tag. setFileList must be called
 * before any row is drawn. It only stores the list, so after a change the caller has to make the
 * list refresh.
 */
package com.zalronex.coordinatemap.FilePicker;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronex.coordinatemap.R;

public class FileAdapter extends BaseAdapter {
    private FileList fileList;
    private LayoutInflater inflater;
    private FileManagerAdapter.Callback callback;

    public FileAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    /**
     * Holds a row's child views, so findViewById runs only when the row is first inflated.
     */
    public class ViewHolder {

        ImageView img;
        TextView titleview;
        TextView pathview;
        CheckBox checkBox;
    }

    @Override
    public int getCount() {
        // With no list set, the list shows no rows.
        if (fileList!=null){
            int size=fileList.directories.size()+fileList.files.size();
            return size;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new row is inflated and its
        // holder is attached as its tag. Otherwise the holder is read back from the reused row.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_file, null);
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.titleview = (TextView) view.findViewById(R.id.title);
            holder.pathview = (TextView) view.findViewById(R.id.path);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Positions below the directory count map to directories, and the rest are offset into
        // files. For example, with 3 directories and 2 files, position 4 shows files.get(1).
        if (position < fileList.directories.size()) {
            Log.i("FileList",fileList.directories.get(position).toString());
            holder.img.setImageResource(R.mipmap.icon_folder);
            holder.titleview.setText(fileList.directories.get(position).toString());
        } else {
            Log.i("FileList","444");
            holder.img.setImageResource(R.mipmap.icon_unknown1);
            holder.titleview.setText(fileList.files.get(position - fileList.directories.size()).toString());
        }

        holder.checkBox.setVisibility(View.VISIBLE);
        return view;
    }

    public void setFileList(FileList fileList) {
        this.fileList = fileList;
    }

    public FileList getFileList() {
        return fileList;
    }

    public FileManagerAdapter.Callback getCallback() {
        return callback;
    }

    public void setCallback(FileManagerAdapter.Callback callback) {
        this.callback = callback;
    }
}
