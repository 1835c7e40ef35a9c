/*
 * Shows remote files as RecyclerView rows, each backed by a map holding "img", "title" and "path".
 * Rows whose icon is the folder icon hide their download and delete bar. Whole-row clicks and long
 * clicks go to a single listener set through setOnItemClickListener. The download and delete
 * buttons send asynchronous requests through the injected cosXmlService and show the shared
 * ProgressDialog. When a request finishes, its result text is posted to handler, which shows a
 * Toast; delete results also make olFileFragment reload its current key.
 */
package com.zalronex.coordinatemap.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.fragment.OlFileFragment;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OlFileAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The binder casts "img" to Integer and "title" and "path" to String. A missing "img" fails
     * when it is unboxed, and a value of another type throws ClassCastException.
     */
    private List<Map<String, Object>> mData;

    /**
     * Stays null until setOnItemClickListener is called. While it is null, row clicks do nothing
     * and long clicks are reported as not handled.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener=null;

    private CosXmlService cosXmlService;
    private Context mContext;
    private OlFileFragment olFileFragment;
    /**
     * Owned by the caller and shared by every row. It is shown before each download or delete
     * request and dismissed in both the success and the failure callback.
     */
    private ProgressDialog progressBar;
    public OlFileAdapter(Context context, List<Map<String, Object>> data, OlFileFragment olFileFragment, CosXmlService cosXmlService, ProgressDialog progressBar) {
        mContext=context;
        mData=data;
        this.olFileFragment = olFileFragment;
        this.cosXmlService = cosXmlService;
        this.progressBar = progressBar;
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }

    @Override
    public void onClick(View view) {
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemLongClick(view);
            return true;
        }
        return false;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_file,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // The row listeners do not depend on position, so they are set once per created view
        // rather than on every bind.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> map = mData.get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        ( myViewHolder).img.setBackgroundResource((Integer) mData.get(position).get("img"));
        ( myViewHolder).titleview.setText((String) mData.get(position).get("title"));
        ( myViewHolder).pathview.setText((String) mData.get(position).get("path"));
        // Folder rows are recognised by their icon resource. The else branch is needed because a
        // recycled view may still be GONE from an earlier folder row.
        if ((Integer) mData.get(position).get("img") == R.mipmap.icon_folder) {
            ( myViewHolder).ll_olfile.setVisibility(View.GONE);
        } else {
            ( myViewHolder).ll_olfile.setVisibility(View.VISIBLE);
        }
        (myViewHolder).down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the path in mData at the position captured when this row was bound.
                downFile((String) mData.get(position).get("path"));
            }
        });
        (myViewHolder).delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete((String) mData.get(position).get("path"));

            }
        });

    }

    /**
     * Shows a confirmation dialog first. Only the positive button sends the delete request for
     * key; the negative button just closes the dialog.
     */
    private void delete(String key) {
        //删除文件
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("是否删除文件");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressBar.show();
                TransferConfig transferConfig = new TransferConfig.Builder().build();
                DeleteObjectRequest request = new DeleteObjectRequest("examplebucket-1250000000", key);
                // Only the Host header is named for the request signature, and the parameter set
                // is passed as null.
                Set<String> signParamsAndHeaders = new HashSet<>();
                signParamsAndHeaders.add("Host");
                request.setSignParamsAndHeaders(null, signParamsAndHeaders);
                // The result is not shown here directly. It is sent as a Message to handler, which
                // does the Toast and the reload on its own Looper thread.
                cosXmlService.deleteObjectAsync(request,new CosXmlResultListener(){
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        DeleteObjectResult deleteResult = (DeleteObjectResult)result;
                        progressBar.dismiss();
                        Message message = handler.obtainMessage();
                        // Both success and failure use what = 2, so the list is reloaded after any
                        // delete attempt.
                        message.what = 2;
                        message.obj="删除成功";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        progressBar.dismiss();
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        message.obj="删除失败";
                        handler.sendMessage(message);
                    }
                });

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 下载文件
     * @param key   文件路径
     */
    private void downFile(String key) {
        Context appContext = mContext.getApplicationContext();

        String bucket = "examplebucket-1250000000"; //桶名称，在控制台上可以查询
        // Files are saved in the DownLoad folder under data.BASE_PATH. On success, the Toast shows
        // this directory rather than the full file path.
        final String savePathDir = data.BASE_PATH + "/DownLoad";

        TransferConfig transferConfig = new TransferConfig.Builder().build();
        // A new TransferManager is built for each download and wraps the shared cosXmlService.
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        COSXMLDownloadTask cosxmlTask = transferManager.download(appContext, bucket, key, savePathDir);

        // The dialog is shown only after the task object exists. It is dismissed in onSuccess or
        // onFail.
        progressBar.show();

        // 设置下载进度回调
        cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {

            }
        });

        // 设置返回结果回调
        cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLDownloadTask.COSXMLDownloadTaskResult cOSXMLDownloadTaskResult = (COSXMLDownloadTask.COSXMLDownloadTaskResult) result;
                progressBar.dismiss();
                Message msg = handler.obtainMessage();
                // what = 1 marks a download result, so handleMessage shows the text but does not
                // reload the list. On success, the text is the save directory.
                msg.what = 1;
                msg.obj = savePathDir;
                handler.sendMessage(msg);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                progressBar.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = "下载失败";
                handler.sendMessage(msg);
            }
        });

        //设置任务状态回调, 可以查看任务过程
        cosxmlTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {

            }
        });

    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * adapter, and every message is handled there. handleMessage expects msg.obj to be a String.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = (String) msg.obj;
            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
            // Only delete results reload, using the fragment's currentkey so the same folder is
            // listed again with the deleted item gone.
            if (msg.what == 2){
                olFileFragment.getdata(olFileFragment.currentkey);
            }

        }
    };

    @Override
    public int getItemCount() {
        // mData is held by reference, not copied, so changes the owner makes to the list show up
        // here.
        return mData.size();
    }

    /**
     * Looks up the row's subviews once per created view, so that binding only sets their values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView titleview;
        private TextView pathview;
        private TextView down;
        private TextView delete;
        private LinearLayout ll_olfile;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            titleview = itemView.findViewById(R.id.title);
            pathview = itemView.findViewById(R.id.path);
            down = itemView.findViewById(R.id.tv_down);
            delete = itemView.findViewById(R.id.tv_delete);
            ll_olfile = itemView.findViewById(R.id.ll_olfile);
        }
    }


}
