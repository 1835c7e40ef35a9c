/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetBucketRequest extends CosXmlRequest {
    private String prefix;

    public GetBucketRequest(String bucket) {
        super(bucket);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    // Always "/" here: one folder level is listed.
    public void setDelimiter(String delimiter) {
    }
}
