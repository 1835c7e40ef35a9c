/*
 * Chooses the drawable resource id used for a map marker. getMarkerResource and getMarkerType
 * first resolve a numeric marker type for a RoomPoint. They take the point's own markerId, or else
 * look up the linked RoomFile or ItemRecord through data. getIconResource then maps that type,
 * plus a selected flag, to one of the static R.mipmap ids. The build methods fill static lists
 * with the codes 1–5, 101–136 and 201–248, which are all the codes getIconResource recognises
 * apart from 6.
 */
package app.map.util;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.R;

import app.circle.model.ItemRecord;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;

import java.util.ArrayList;

/**
 * All members are static. The id fields are not final, so code that reassigns one changes what
 * every later lookup returns.
 */
public abstract class MarkerIcons2 {
    public static int  icon101=R.mipmap.icon_101;
    public static int  icon102=R.mipmap.icon_102;
    public static int  icon103=R.mipmap.icon_103;
    public static int  icon104=R.mipmap.icon_104;
    public static int  icon105=R.mipmap.icon_105;
    public static int  icon106=R.mipmap.icon_106;
    public static int  icon107=R.mipmap.icon_107;
    public static int  icon108=R.mipmap.icon_108;
    public static int  icon109=R.mipmap.icon_109;
    public static int  icon110=R.mipmap.icon_110;
    public static int  icon111=R.mipmap.icon_111;
    public static int  icon112=R.mipmap.icon_112;
    public static int  icon113=R.mipmap.icon_113;
    public static int  icon114=R.mipmap.icon_114;
    public static int  icon115=R.mipmap.icon_115;
    public static int  icon116=R.mipmap.icon_116;
    public static int  icon117=R.mipmap.icon_117;
    public static int  icon118=R.mipmap.icon_118;
    public static int  icon119=R.mipmap.icon_119;
    public static int  icon120=R.mipmap.icon_120;
    public static int  icon121=R.mipmap.icon_121;
    public static int  icon122=R.mipmap.icon_122;
    public static int  icon123=R.mipmap.icon_123;
    public static int  icon124=R.mipmap.icon_124;
    public static int  icon125=R.mipmap.icon_125;
    public static int  icon126=R.mipmap.icon_126;
    public static int  icon127=R.mipmap.icon_127;
    public static int  icon128=R.mipmap.icon_128;
    public static int  icon129=R.mipmap.icon_129;
    public static int  icon130=R.mipmap.icon_130;
    public static int  icon131=R.mipmap.icon_131;
    public static int  icon132=R.mipmap.icon_132;
    public static int  icon133=R.mipmap.icon_133;
    public static int  icon134=R.mipmap.icon_134;
    public static int  icon135=R.mipmap.icon_135;
    public static int  icon136=R.mipmap.icon_136;

    /**
     * These form the type 1 pair, a blank pin when unselected and a small variant when selected.
     * Type 1 is also the fallback for unknown types.
     */
    public static int                    bluBlankMapPin  = R.mipmap.blu_blank_map_pin_48px_552642_easyicon;
    public static int                    redBlankMapPin  = R.mipmap.red_blank_48px_553042_easyicon;
    public static int                    redSmall        = R.mipmap.red_small;
    public static int                    bluSmall        = R.mipmap.blu_small;
    /**
     * These three lists stay null until the matching build method runs, and each call replaces the
     * previous list with a new one.
     */
    public static ArrayList list101To136;
    public static ArrayList list201To248;
    public static ArrayList list1To5;
    public static int icon141   = R.mipmap.icon_141;
    public static int icon142  = R.mipmap.icon_142;
    public static int icon143  = R.mipmap.icon_143;
    public static int icon144   = R.mipmap.icon_144;
    public static int icon145   = R.mipmap.icon_145;
    public static int icon151  = R.mipmap.icon_151;
    public static int icon152   = R.mipmap.icon_152;
    public static int icon153   = R.mipmap.icon_153;
    public static int  icon154=R.mipmap.icon_154;
    public static int  icon155=R.mipmap.icon_155;
    public static int  icon161=R.mipmap.icon_161;
    public static int   icon162=R.mipmap.icon_162;
    public static int   icon163=R.mipmap.icon_163;
    public static int   icon164=R.mipmap.icon_164;
    public static int   icon165=R.mipmap.icon_165;
    public static int   icon171=R.mipmap.icon_171;
    public static int   icon172=R.mipmap.icon_172;
    public static int   icon173=R.mipmap.icon_173;
    public static int   icon174=R.mipmap.icon_174;
    public static int   icon175=R.mipmap.icon_175;
    public static int   icon180=R.mipmap.icon_180;
    public static int   icon181=R.mipmap.icon_181;
    public static int   icon182=R.mipmap.icon_182;
    public static int   icon183=R.mipmap.icon_183;
    public static int   icon184=R.mipmap.icon_184;
    public static int   icon191=R.mipmap.icon_191;
    public static int   icon192=R.mipmap.icon_192;
    public static int   icon193=R.mipmap.icon_193;
    public static int   icon194=R.mipmap.icon_194;
    public static int   icon195=R.mipmap.icon_195;
    /**
     * Fields icon201 to icon215 are not what types 201 to 215 return. getIconResource sends types
     * 201–208 to icon1–icon8 and reaches icon201 only at type 239.
     */
    public static int   icon201=R.mipmap.icon_201;
    public static int   icon202=R.mipmap.icon_202;
    public static int   icon203=R.mipmap.icon_203;
    public static int   icon204=R.mipmap.icon_204;
    public static int   icon205=R.mipmap.icon_205;
    public static int   icon211=R.mipmap.icon_211;
    public static int   icon212=R.mipmap.icon_212;
    public static int   icon213=R.mipmap.icon_213;
    public static int   icon214=R.mipmap.icon_214;
    public static int   icon215=R.mipmap.icon_215;
    /**
     * Types 3, 4 and 5 use the green, yellow and zs pairs below, taking the small id when
     * selected.
     */
    public static int yellowIcon = R.mipmap.yl_icon;


    public static int               greenIcon       = R.mipmap.gr_icon;
    public static int               yellowSmall     = R.mipmap.yl_small;
    public static int               greenSmall      = R.mipmap.gr_small;

    public static int               zsSmall         = R.mipmap.zs_small;
    public static int               zsIcon          = R.mipmap.zs_icon;
    /**
     * This one id serves type 6 in both selection states.
     */
    public static int               markers         = R.mipmap.markers;
    public static int               icon1           = R.mipmap.icon_1;
    public static int               icon2           = R.mipmap.icon_2;
    public static int               icon3           = R.mipmap.icon_3;
    public static int               icon4           = R.mipmap.icon_4;
    public static int               icon5           = R.mipmap.icon_5;
    public static int               icon6           = R.mipmap.icon_6;
    public static int               icon7           = R.mipmap.icon_7;
    public static int               icon8           = R.mipmap.icon_8;



    /**
     * Pre-incrementing i inside add stores 1 through 5. The first pass adds 1 and leaves i at 1,
     * and the loop ends once it has added 5 and i equals 5. The method returns the static list1To5
     * itself.
     */
    public static ArrayList build1to5(){
        list1To5 =new ArrayList();


        int i=0;//声明变量i，i<5时重复循环
        while (i<5){
            list1To5.add(++i);
        }
        return list1To5;
    }
    /**
     * Turns an unresolved type into 1, so a missing markerId together with failed or skipped
     * lookups draws the default blue pin. The intValue call runs only after the null check.
     */
    private static int resolveMarkerType(Integer markerType, Long versionId, Long sceneId) {
        Integer resolvedType = resolveRoomType(markerType, versionId, sceneId);
        return resolvedType == null ? 1 : resolvedType.intValue();
    }

    /**
     * Precedence is markerType, then versionId, then sceneId, and only the first applicable source
     * is used. If versionId is positive but its RoomFile lookup returns null, sceneId is never
     * tried. Ids of 0 or below count as absent. Example: markerType null, versionId 0 and sceneId
     * 7 resolve to the versionCode of the ItemRecord found for 7.
     */
    private static Integer resolveRoomType(Integer markerType, Long versionId, Long sceneId) {
        if (markerType != null) {
            return markerType;
        }
        if (versionId != null && versionId.longValue() > 0L) {
            RoomFile roomFile = data.findRoomFileById(versionId.longValue());
            return roomFile == null ? null : roomFile.markerId;
        }
        if (sceneId != null && sceneId.longValue() > 0L) {
            ItemRecord roomVersion = data.findRoomOlById(sceneId.longValue());
            return roomVersion == null ? null : roomVersion.versionCode;
        }
        return null;
    }

    /**
     * Builds the 36 codes 101 to 136 inclusive, each of which has a one-to-one case in
     * getIconResource.
     */
    public static ArrayList build101To136(){
        list101To136 =new ArrayList();
        for(int i=101;i<=136;i++){
            list101To136.add(i);
        }
        return list101To136;
    }


    /**
     * Builds the 48 codes 201 to 248 inclusive, each of which has its own case in getIconResource.
     */
    public static ArrayList build201To248(){
        list201To248 =new ArrayList();
        for(int i=201;i<=248;i++){
            list201To248.add(i);
        }
        return list201To248;
    }

    /**
     * A null point reports type 1. Otherwise the result comes from resolveMarkerType and is never
     * null.
     */
    public static int getMarkerType(RoomPoint markerItem) {
        return markerItem == null ? 1 : resolveMarkerType(markerItem.markerId, markerItem.fileId, markerItem.olFileId);
    }

    /**
     * Only types 1 to 5 depend on isSelected, choosing a small icon when selected and a larger pin
     * otherwise. Type 6 and all numbered types ignore the flag.
     */
    public static int getIconResource(int markerType, boolean isSelected) {
        switch (markerType) {
            case 1:
                return isSelected ? bluSmall : bluBlankMapPin;
            case 2:
                return isSelected ? redSmall : redBlankMapPin;
            case 3:
                return isSelected ? greenSmall : greenIcon;
            case 4:
                return isSelected ? yellowSmall : yellowIcon;
            case 5:
                return isSelected ? zsSmall : zsIcon;
            case 6:
                return markers;
            // Types 101–136 each return the icon field with the same number.
            case 101:
                return icon101;
            case 102:
                return icon102;
            case 103:
                return icon103;
            case 104:
                return icon104;
            case 105:
                return icon105;
            case 106:
                return icon106;
            case 107:
                return icon107;
            case 108:
                return icon108;
            case 109:
                return icon109;
            case 110:
                return icon110;
            case 111:
                return icon111;
            case 112:
                return icon112;
            case 113:
                return icon113;
            case 114:
                return icon114;
            case 115:
                return icon115;
            case 116:
                return icon116;
            case 117:
                return icon117;
            case 118:
                return icon118;
            case 119:
                return icon119;
            case 120:
                return icon120;
            case 121:
                return icon121;
            case 122:
                return icon122;
            case 123:
                return icon123;
            case 124:
                return icon124;
            case 125:
                return icon125;
            case 126:
                return icon126;
            case 127:
                return icon127;
            case 128:
                return icon128;
            case 129:
                return icon129;
            case 130:
                return icon130;
            case 131:
                return icon131;
            case 132:
                return icon132;
            case 133:
                return icon133;
            case 134:
                return icon134;
            case 135:
                return icon135;
            case 136:
                return icon136;
            // From 201 the codes run on consecutively, while the icons come in blocks. Codes
            // 201–208 give icon1–icon8, and the codes that follow take five icons at a time:
            // 141–145, 151–155, 161–165, 171–175, 180–184, 191–195, 201–205 and 211–215. Example:
            // type 214 starts the second block of five and returns icon151.
            case 201:
                return icon1;
            case 202:
                return icon2;
            case 203:
                return icon3;
            case 204:
                return icon4;
            case 205:
                return icon5;
            case 206:
                return icon6;
            case 207:
                return icon7;
            case 208:
                return icon8;
            case 209:
                return icon141;
            case 210:
                return icon142;
            case 211:
                return icon143;
            case 212:
                return icon144;
            case 213:
                return icon145;
            case 214:
                return icon151;
            case 215:
                return icon152;
            case 216:
                return icon153;
            case 217:
                return icon154;
            case 218:
                return icon155;
            case 219:
                return icon161;
            case 220:
                return icon162;
            case 221:
                return icon163;
            case 222:
                return icon164;
            case 223:
                return icon165;
            case 224:
                return icon171;
            case 225:
                return icon172;
            case 226:
                return icon173;
            case 227:
                return icon174;
            case 228:
                return icon175;
            case 229:
                return icon180;
            case 230:
                return icon181;
            case 231:
                return icon182;
            case 232:
                return icon183;
            case 233:
                return icon184;
            case 234:
                return icon191;
            case 235:
                return icon192;
            case 236:
                return icon193;
            case 237:
                return icon194;
            case 238:
                return icon195;
            case 239:
                return icon201;
            case 240:
                return icon202;
            case 241:
                return icon203;
            case 242:
                return icon204;
            case 243:
                return icon205;
            case 244:
                return icon211;
            case 245:
                return icon212;
            case 246:
                return icon213;
            case 247:
                return icon214;
            case 248:
                return icon215;
            // Any other value, such as 0, 137 or 249, leaves the switch and gets the same result
            // as type 1.
            default:
                break;
        }
        return isSelected ? bluSmall : bluBlankMapPin;
    }

    /**
     * A null point gives bluBlankMapPin even when isSelected is true, whereas
     * getIconResource(getMarkerType(null), true) would give bluSmall. For a non-null point
     * isSelected is unboxed, so it must not be null.
     */
    public static int getMarkerResource(RoomPoint markerItem, Boolean isSelected) {
        return markerItem == null
                ? bluBlankMapPin
                : getIconResource(resolveMarkerType(markerItem.markerId, markerItem.fileId, markerItem.olFileId), isSelected.booleanValue());
    }
}
