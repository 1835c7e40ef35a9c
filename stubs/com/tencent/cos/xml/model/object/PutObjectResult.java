/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectResult extends CosXmlResult {
}
