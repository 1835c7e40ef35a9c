/*
 * Sorts objects by title or name in natural order, so that digit runs compare by numeric value
 * rather than character by character. compare gets the text through getSortTitle or getSortName.
 * These read RoomFile and RoomPoint fields directly and reach any other class through reflection.
 * compare then walks both strings, using scanDigits to mark each digit run. The two public int
 * flags set direction and sort key at construction.
 */
package app.map.util;

import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;

import java.lang.reflect.Field;
import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {
    /**
     * When ascending is 1 the argument order is kept; any other value swaps the arguments and so
     * sorts descending. When orderByTitle is 1 titles are compared; any other value selects names.
     */
    public int ascending;
    public int orderByTitle;
    /**
     * A mutable holder that lets scanDigits report a moved start position alongside the end it
     * returns.
     */
    class Cursor2{public int index;};

    public NaturalOrderComparator(int ascending,int orderByTitle) {
        this.ascending = ascending;
        this.orderByTitle=orderByTitle;
    }

    private String getSortTitle(Object value) {
        if (value instanceof RoomFile) {
            RoomFile version = (RoomFile) value;
            return version.title == null ? "" : version.title;
        }
        return readTextField(value, "getTitle", "title");
    }

    private String getSortName(Object value) {
        if (value instanceof RoomPoint) {
            RoomPoint scene = (RoomPoint) value;
            return scene.name == null ? "" : scene.name;
        }
        return readTextField(value, "getName", "name");
    }

    /**
     * Tries a public no-argument getter first, then a field declared on the runtime class itself,
     * so a field inherited from a superclass is not found. Any failure or null value yields "".
     */
    private String readTextField(Object value, String getterName, String fieldName) {
        if (value == null) {
            return "";
        }
        try {
            Object result = value.getClass().getMethod(getterName).invoke(value);
            return result == null ? "" : String.valueOf(result);
        } catch (Exception ignored) {
        }
        try {
            Field field = value.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object result = field.get(value);
            return result == null ? "" : String.valueOf(result);
        } catch (Exception ignored) {
        }
        return "";
    }

    // Returns the end of the digit run starting at index.index; index.index is moved past leading zeros.
    public int scanDigits(char[] chars,Cursor2 index){

        boolean isZero= false;
        int i=index.index;
        if(chars[i] =='0'){
            isZero=true;
        }

        for(;i<chars.length;i++){
            if(chars[i] > '9' || chars[i] < '0'){
                break;
            }
            if(isZero){
                if(chars[i] == '0'){
                    index.index++;
                }else{
                    isZero=false;
                }

            }
        }
        return i;
    }

    @Override
    public int compare(Object obj1, Object obj2){

        char[] chars1;
        char[] chars2;
        if(ascending==1){
            if(orderByTitle == 1){
                chars1 = getSortTitle(obj1).toCharArray();
                chars2 = getSortTitle(obj2).toCharArray();
            }else{
                chars1 = getSortName(obj1).toCharArray();
                chars2 = getSortName(obj2).toCharArray();
            }
        }else{
            if(orderByTitle == 1){
                chars1 = getSortTitle(obj2).toCharArray();
                chars2 = getSortTitle(obj1).toCharArray();
            }else{
                chars1 = getSortName(obj2).toCharArray();
                chars2 = getSortName(obj1).toCharArray();
            }
        }

        if(chars1!=null||chars2!=null){
            Cursor2 index1=new Cursor2();
            Cursor2 index2=new Cursor2();
            int start1=0,start2=0;
            while(start1<chars1.length && start2<chars2.length){
                index1.index=start1;
                index2.index=start2;
                int end1=scanDigits(chars1,index1);
                int end2=scanDigits(chars2,index2);

                // The two sides are compared as numbers only when both start a digit run. If just
                // one does, the characters at start are compared below, so "a1" sorts before "ab"
                // because '1' precedes 'b'.
                if(end1>start1&&end2>start2){
                    int pos1=index1.index;
                    int pos2=index2.index;

                    int size1=end1-pos1;
                    int size2=end2-pos2;
                    // A longer number without leading zeros is larger. For "a2" against "a10" this
                    // returns 1 - 2, so "a2" comes first.
                    if(size1!=size2){
                        return size1 - size2;
                    }

                    while(pos1<end1){
                        if(chars1[pos1] != chars2[pos2]){
                            return chars1[pos1] - chars2[pos2];
                        }
                        pos1++;
                        pos2++;
                    }
                    // equal numbers: fewer leading zeros sorts first
                    size1 = index1.index - start1;
                    size2 = index2.index - start2;
                    if(size1!=size2){
                        return size1 - size2;
                    }


                    start1=end1;
                    start2=end2;
                    continue;

                }
                if(chars1[start1]!=chars2[start2]){
                    return chars1[start1] - chars2[start2];
                }

                start1++;
                start2++;

            }
        }

        // When one string is a prefix of the other the shorter sorts first, and equal strings give
        // 0.
        return (chars1.length - chars2.length);
    }

}
