/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class COSXMLDownloadTask {
    private final CosXmlService service;
    private final String bucket;
    private final String cosPath;
    private final String savePathDir;
    private TransferStateListener stateListener;

    COSXMLDownloadTask(CosXmlService service, String bucket, String cosPath, String savePathDir) {
        this.service = service;
        this.bucket = bucket;
        this.cosPath = cosPath;
        this.savePathDir = savePathDir;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        CosXmlRequest request = new CosXmlRequest(bucket) {
        };
        new Thread(() -> {
            File source = service.objectFile(bucket, cosPath);
            File target = new File(savePathDir, source.getName());
            try {
                if (!source.isFile()) {
                    throw new IOException("对象不存在: " + cosPath);
                }
                target.getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                state(TransferState.FAILED);
                listener.onFail(request, new CosXmlClientException(e.getMessage()), null);
                return;
            }
            state(TransferState.COMPLETED);
            listener.onSuccess(request, new COSXMLDownloadTaskResult());
        }).start();
    }

    private void state(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
    }
}
