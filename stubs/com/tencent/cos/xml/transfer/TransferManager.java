/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /** Copies the object to savePathDir under the last part of its key; the task starts once its listener is set. */
    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savePathDir) {
        return new COSXMLDownloadTask(service, bucket, cosPath, savePathDir);
    }

    /** Copies the local file srcPath to the object cosPath; uploadId (resuming) is not used here. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, bucket, cosPath, srcPath);
    }
}
