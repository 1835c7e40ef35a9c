/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListBucket;

public class GetBucketResult extends CosXmlResult {
    public ListBucket listBucket;
}
