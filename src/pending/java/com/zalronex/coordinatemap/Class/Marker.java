/*
 * Maps integer marker codes to Android drawable resource ids for map pins and icons. A point's
 * code comes from its own marker id or, when that is null, from the marker id of its Files record.
 * getResource(int, boolean) then picks the drawable, with small variants only for the five colour
 * codes. The three list builders produce the code lists 1 to 5, 101 to 136 and 201 to 248, and
 * getResource maps every code in them. Unknown codes fall back to the blue pin.
 */
package com.zalronex.coordinatemap.Class;

import com.zalronex.coordinatemap.R;
import com.zalronex.greendao.Files;
import com.zalronex.greendao.PointData;

import java.util.ArrayList;

public class Marker {
    /**
     * Static lists filled by the getters below. Each getter call replaces its list with a new one,
     * so a list returned earlier is no longer the one stored here.
     */
    public static ArrayList<Integer> MarkerNumber;
    public static ArrayList<Integer> MarkerBase;
    public static ArrayList<Integer> MarkerConman;
/**
 * Colour codes 1 to 5 used as switch cases in getResource. Code 6 has no named constant and
 * selects the plain POINT drawable.
 */
public static final int blue = 1;
    public static final int red = 2;
    public static final int green = 3;
    public static final int yellow = 4;
    public static final int zs = 5;
    /**
     * Full-size drawables for codes 1 to 5. REBLUEID is also the result for null data, for a
     * missing id and for any unknown code.
     */
    public static int REBLUEID = R.mipmap.blu_blank_map_pin_48px_552642_easyicon;
    public static int REGREENID = R.mipmap.gr_icon;
    public static int REYEID = R.mipmap.yl_icon;
    public static int REZS = R.mipmap.zs_icon;
    public static int REREDID = R.mipmap.red_blank_48px_553042_easyicon;

    /**
     * Small variants, returned only when isSmall is true for codes 1 to 5 and the default case.
     * Code 6 and the numbered icons have no small form.
     */
    public static int REZSSMALL =R.mipmap.zs_small;
    public static int REYESMALL =R.mipmap.yl_small;
    public static int REGREENSMALL =R.mipmap.gr_small;
    public static int RERSMALL =R.mipmap.red_small;
    public static int BLUESMALL=R.mipmap.blu_small;
    public static int POINT =R.mipmap.markers;

    /**
     * ICON101 to ICON136 match codes 101 to 136 directly. ICON1 to ICON8 and ICON141 onward are
     * reached from codes 201 to 248 in order, not by matching number: code 201 returns ICON1,
     * while ICON201 is returned for code 239.
     */
    public static int ICON1 =R.mipmap.icon_1;
    public static int ICON2 =R.mipmap.icon_2;
    public static int ICON3 =R.mipmap.icon_3;
    public static int ICON4 =R.mipmap.icon_4;
    public static int ICON5 =R.mipmap.icon_5;
    public static int ICON6 =R.mipmap.icon_6;
    public static int ICON7 =R.mipmap.icon_7;
    public static int ICON8 =R.mipmap.icon_8;
    public static int ICON101=R.mipmap.icon_101;
    public static int ICON102=R.mipmap.icon_102;
    public static int ICON103=R.mipmap.icon_103;
    public static int ICON104=R.mipmap.icon_104;
    public static int ICON105=R.mipmap.icon_105;
    public static int ICON106=R.mipmap.icon_106;
    public static int ICON107=R.mipmap.icon_107;
    public static int ICON108=R.mipmap.icon_108;
    public static int ICON109=R.mipmap.icon_109;
    public static int ICON110=R.mipmap.icon_110;
    public static int ICON111=R.mipmap.icon_111;
    public static int ICON112=R.mipmap.icon_112;
    public static int ICON113=R.mipmap.icon_113;
    public static int ICON114=R.mipmap.icon_114;
    public static int ICON115=R.mipmap.icon_115;
    public static int ICON116=R.mipmap.icon_116;
    public static int ICON117=R.mipmap.icon_117;
    public static int ICON118=R.mipmap.icon_118;
    public static int ICON119=R.mipmap.icon_119;
    public static int ICON120=R.mipmap.icon_120;
    public static int ICON121=R.mipmap.icon_121;
    public static int ICON122=R.mipmap.icon_122;
    public static int ICON123=R.mipmap.icon_123;
    public static int ICON124=R.mipmap.icon_124;
    public static int ICON125=R.mipmap.icon_125;
    public static int ICON126=R.mipmap.icon_126;
    public static int ICON127=R.mipmap.icon_127;
    public static int ICON128=R.mipmap.icon_128;
    public static int ICON129=R.mipmap.icon_129;
    public static int ICON130=R.mipmap.icon_130;
    public static int ICON131=R.mipmap.icon_131;
    public static int ICON132=R.mipmap.icon_132;
    public static int ICON133=R.mipmap.icon_133;
    public static int ICON134=R.mipmap.icon_134;
    public static int ICON135=R.mipmap.icon_135;
    public static int ICON136=R.mipmap.icon_136;
    public static int ICON141=R.mipmap.icon_141;
    public static int ICON142=R.mipmap.icon_142;
    public static int ICON143=R.mipmap.icon_143;
    public static int ICON144=R.mipmap.icon_144;
    public static int ICON145=R.mipmap.icon_145;
    public static int ICON151=R.mipmap.icon_151;
    public static int ICON152=R.mipmap.icon_152;
    public static int ICON153=R.mipmap.icon_153;
    public static int ICON154=R.mipmap.icon_154;
    public static int ICON155=R.mipmap.icon_155;
    public static int ICON161=R.mipmap.icon_161;
    public static int ICON162=R.mipmap.icon_162;
    public static int ICON163=R.mipmap.icon_163;
    public static int ICON164=R.mipmap.icon_164;
    public static int ICON165=R.mipmap.icon_165;
    public static int ICON171=R.mipmap.icon_171;
    public static int ICON172=R.mipmap.icon_172;
    public static int ICON173=R.mipmap.icon_173;
    public static int ICON174=R.mipmap.icon_174;
    public static int ICON175=R.mipmap.icon_175;
    public static int ICON180=R.mipmap.icon_180;
    public static int ICON181=R.mipmap.icon_181;
    public static int ICON182=R.mipmap.icon_182;
    public static int ICON183=R.mipmap.icon_183;
    public static int ICON184=R.mipmap.icon_184;
    public static int ICON191=R.mipmap.icon_191;
    public static int ICON192=R.mipmap.icon_192;
    public static int ICON193=R.mipmap.icon_193;
    public static int ICON194=R.mipmap.icon_194;
    public static int ICON195=R.mipmap.icon_195;
    public static int ICON201=R.mipmap.icon_201;
    public static int ICON202=R.mipmap.icon_202;
    public static int ICON203=R.mipmap.icon_203;
    public static int ICON204=R.mipmap.icon_204;
    public static int ICON205=R.mipmap.icon_205;
    public static int ICON211=R.mipmap.icon_211;
    public static int ICON212=R.mipmap.icon_212;
    public static int ICON213=R.mipmap.icon_213;
    public static int ICON214=R.mipmap.icon_214;
    public static int ICON215=R.mipmap.icon_215;

    /**
     * Builds 1 to 5 (i+1 for i from 0 to 4), the five colour codes that have both full-size and
     * small drawables.
     */
    public static ArrayList<Integer> getMarkerBase() {
        MarkerBase=new ArrayList<>();
        for ( int i = 0; i < 5; i++) {
            MarkerBase.add(i+1);
        }
        return MarkerBase;
    }
    /**
     * Builds 101 to 136, 36 codes, because the bound 137 is exclusive. Each one matches one
     * ICON101 to ICON136 case.
     */
    public static ArrayList<Integer> getMarkerNumber() {
        MarkerNumber=new ArrayList<>();
        for ( int i = 101; i < 137; i++) {
            MarkerNumber.add(i);
        }
        return MarkerNumber;
    }
    /**
     * Builds 201 to 248, 48 codes, each mapped in getResource to one icon of the ICON1 to ICON8
     * and ICON141 to ICON215 series.
     */
    public static ArrayList<Integer> getMarkerConman() {
        MarkerConman=new ArrayList<>();
        for ( int i = 201; i < 249; i++) {
            MarkerConman.add(i);
        }
        return MarkerConman;
    }


    /**
     * Returns the point's own marker id, else its Files record's marker id, else 1 (blue). data
     * must be non-null, and getFiles must return non-null whenever the point's own id is null, or
     * a NullPointerException is thrown.
     */
    public static int getMarkerId(PointData data){
        int id=1;
        if (data.getMarkerid()!=null){
            id=data.getMarkerid();
        }else {
            Files files=data.getFiles();
            if (files.getMarkerid()!=null){
                id=files.getMarkerid();
            }
        }

        return id;
    }
    /**
     * Uses the same lookup order as getMarkerId but resolves the code straight to a drawable. Null
     * data, or no id at either level, gives the full-size blue pin even when isSmall is true. A
     * null Files record behind a null point id throws NullPointerException.
     */
    public static int getResource(PointData data,Boolean isSmall){
        int id=Marker.REBLUEID;
        if (data!=null){
            if (data.getMarkerid()!=null){
                id=Marker.getResource(data.getMarkerid(),isSmall);
            }else {
                Files files=data.getFiles();
                if (files.getMarkerid()!=null){
                    id=Marker.getResource(files.getMarkerid(),isSmall);
                }
            }
        }
        return id;
    }
    /**
     * Resolves one code to a drawable id. For example, getResource(2, true) returns RERSMALL and
     * getResource(2, false) returns REREDID, while getResource(210, true) returns ICON142 because
     * numbered icons ignore isSmall.
     */
    public static int getResource(int markid,boolean isSmall){
        switch (markid){
            case blue :
                if (isSmall){
                    return BLUESMALL;
                }
                return REBLUEID;

            case red:
                if (isSmall){
                    return RERSMALL;
                }
                return REREDID;

            case green:
                if (isSmall){
                    return REGREENSMALL;
                }
                return REGREENID;
            case yellow:
                if (isSmall){
                    return REYESMALL;
                }
                return REYEID;
            case zs:
                if (isSmall){
                    return REZSSMALL;
                }
                return REZS;
            // Code 6 has no named constant and returns the same drawable whatever isSmall is.
            case 6:
                return POINT;

            case 101: return ICON101;
            case 102: return ICON102;
            case 103: return ICON103;
            case 104: return ICON104;
            case 105: return ICON105;
            case 106: return ICON106;
            case 107: return ICON107;
            case 108: return ICON108;
            case 109: return ICON109;
            case 110: return ICON110;
            case 111: return ICON111;
            case 112: return ICON112;
            case 113: return ICON113;
            case 114: return ICON114;
            case 115: return ICON115;
            case 116: return ICON116;
            case 117: return ICON117;
            case 118: return ICON118;
            case 119: return ICON119;
            case 120: return ICON120;
            case 121: return ICON121;
            case 122: return ICON122;
            case 123: return ICON123;
            case 124: return ICON124;
            case 125: return ICON125;
            case 126: return ICON126;
            case 127: return ICON127;
            case 128: return ICON128;
            case 129: return ICON129;
            case 130: return ICON130;
            case 131: return ICON131;
            case 132: return ICON132;
            case 133: return ICON133;
            case 134: return ICON134;
            case 135: return ICON135;
            case 136: return ICON136;



            // Codes 201 to 248 walk through the icon series in order, so code and icon numbers
            // differ after 208. For example, code 209 returns ICON141 and code 239 returns
            // ICON201.
            case 201: return ICON1;
            case 202: return ICON2;
            case 203: return ICON3;
            case 204: return ICON4;
            case 205: return ICON5;
            case 206: return ICON6;
            case 207: return ICON7;
            case 208: return ICON8;
            case 209: return ICON141;
            case 210: return ICON142;
            case 211: return ICON143;
            case 212: return ICON144;
            case 213: return ICON145;
            case 214: return ICON151;
            case 215: return ICON152;
            case 216: return ICON153;
            case 217: return ICON154;
            case 218: return ICON155;
            case 219: return ICON161;
            case 220: return ICON162;
            case 221: return ICON163;
            case 222: return ICON164;
            case 223: return ICON165;
            case 224: return ICON171;
            case 225: return ICON172;
            case 226: return ICON173;
            case 227: return ICON174;
            case 228: return ICON175;
            case 229: return ICON180;
            case 230: return ICON181;
            case 231: return ICON182;
            case 232: return ICON183;
            case 233: return ICON184;
            case 234: return ICON191;
            case 235: return ICON192;
            case 236: return ICON193;
            case 237: return ICON194;
            case 238: return ICON195;
            case 239: return ICON201;
            case 240: return ICON202;
            case 241: return ICON203;
            case 242: return ICON204;
            case 243: return ICON205;
            case 244: return ICON211;
            case 245: return ICON212;
            case 246: return ICON213;
            case 247: return ICON214;
            case 248: return ICON215;

            // Any other code, such as 0, 7 or 137, falls back to the blue pin and still honours
            // isSmall.
            default:
                if (isSmall){
                    return BLUESMALL;
                }
                return REBLUEID;
        }





    }

}
