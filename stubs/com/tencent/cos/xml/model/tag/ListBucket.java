/*
 * Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served by the registry): a "bucket" is a folder
 * on this machine (see CosXmlService); only the members the app calls.
 */
package com.tencent.cos.xml.model.tag;

import java.util.ArrayList;
import java.util.List;

public class ListBucket {
    public List<Contents> contentsList = new ArrayList<>();
    public List<CommonPrefixes> commonPrefixesList = new ArrayList<>();

    public static class Contents {
        public String key;
        public long size;
    }

    public static class CommonPrefixes {
        public String prefix;
    }
}
