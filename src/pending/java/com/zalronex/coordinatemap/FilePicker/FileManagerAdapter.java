/*
 * RecyclerView adapter that lists a FileList's directories and then its files, each with a folder
 * or generic icon and its name. A tap on a row is reported to a Callback with the FileWrapper
 * behind that row. Binding and clicking map positions the same way: a position below the directory
 * count is a directory, and the rest index into files after subtracting that count. setFileList
 * only stores the list, so the caller must notify the adapter of any change.
 */
package com.zalronex.coordinatemap.FilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.R;

public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.FileHolder> {
    private FileList fileList;
    private LayoutInflater inflater;
    private Callback callback;

    public FileManagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the row still gets the
        // parent's layout params.
        View view = inflater.inflate(R.layout.file_manager_item, parent, false);
        return new FileHolder(view);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // For example, with 2 directories, position 2 binds files.get(0).
        if (position < fileList.directories.size()) {
            holder.icon.setImageResource(R.mipmap.icon_folder);
            holder.title.setText(fileList.directories.get(position).toString());
        } else {
            holder.icon.setImageResource(R.mipmap.icon_unknown1);
            holder.title.setText(fileList.files.get(position - fileList.directories.size()).toString());
        }
    }

    @Override
    public int getItemCount() {
        // The adapter has zero rows until a list is set.
        if (fileList != null) {
            int size = fileList.directories.size() + fileList.files.size();
            return size;
        }
        return 0;
    }

    public void setFileList(FileList fileList) {
        this.fileList = fileList;
    }

    public FileList getFileList() {
        return fileList;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    class FileHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public FileHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.file_icon);
            title = (TextView) itemView.findViewById(R.id.file_name);
            // The listener is attached once per holder and reads the holder's current position on
            // each click, so it stays correct as the holder is rebound to other rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        int pos = getAdapterPosition();
                        // NO_POSITION comes back when the row has been removed or the layout is
                        // waiting for an update. In that case the click is ignored instead of
                        // indexing with -1.
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (pos < fileList.directories.size()) {
                            callback.onItemClick(fileList.directories.get(pos));
                        } else {
                            callback.onItemClick(fileList.files.get(pos - fileList.directories.size()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the directory or file entry that was tapped.
     */
    public interface Callback {
        void onItemClick(FileList.FileWrapper file);
    }
}
