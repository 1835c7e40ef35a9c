/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.GetBucketRequest;
import com.tencent.cos.xml.model.bucket.GetBucketResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.DeleteObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.cos.xml.model.tag.ListBucket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Objects live under the folder named by the system property {@value #ROOT_PROPERTY}, or else the app's files
 * folder + "/cos", one sub-folder per bucket; an object key is its relative path, a key ending in "/" a folder.
 * Calls answer on a background thread, as the SDK does.
 */
public class CosXmlService {
    public static final String ROOT_PROPERTY = "coordinatemap.cos.dir";

    private final File root;

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        String dir = System.getProperty(ROOT_PROPERTY);
        root = dir != null ? new File(dir) : new File(context.getFilesDir(), "cos");
    }

    /** The local file of an object. */
    public File objectFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    public void getBucketAsync(GetBucketRequest request, CosXmlResultListener listener) {
        run(request, listener, () -> {
            String prefix = request.getPrefix() == null ? "" : request.getPrefix();
            File dir = objectFile(request.getBucket(), prefix);
            ListBucket list = new ListBucket();
            File[] children = dir.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (child.isDirectory()) {
                        ListBucket.CommonPrefixes folder = new ListBucket.CommonPrefixes();
                        folder.prefix = prefix + child.getName() + "/";
                        list.commonPrefixesList.add(folder);
                    } else {
                        ListBucket.Contents object = new ListBucket.Contents();
                        object.key = prefix + child.getName();
                        object.size = child.length();
                        list.contentsList.add(object);
                    }
                }
            }
            GetBucketResult result = new GetBucketResult();
            result.listBucket = list;
            return result;
        });
    }

    public void deleteObjectAsync(DeleteObjectRequest request, CosXmlResultListener listener) {
        run(request, listener, () -> {
            File file = objectFile(request.getBucket(), request.getCosPath());
            if (!file.isFile() || !file.delete()) {
                throw new CosXmlClientException("对象不存在: " + request.getCosPath());
            }
            return new DeleteObjectResult();
        });
    }

    /** A key ending in "/" makes a folder. */
    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        run(request, listener, () -> {
            File file = objectFile(request.getBucket(), request.getCosPath());
            try {
                if (request.getCosPath().endsWith("/")) {
                    Files.createDirectories(file.toPath());
                } else {
                    Files.createDirectories(file.getParentFile().toPath());
                    Files.write(file.toPath(), request.getData());
                }
            } catch (IOException e) {
                throw new CosXmlClientException(e.getMessage());
            }
            return new PutObjectResult();
        });
    }

    interface Call {
        CosXmlResult call() throws CosXmlClientException;
    }

    static void run(CosXmlRequest request, CosXmlResultListener listener, Call call) {
        new Thread(() -> {
            CosXmlResult result;
            try {
                result = call.call();
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
                return;
            }
            listener.onSuccess(request, result);
        }).start();
    }
}
