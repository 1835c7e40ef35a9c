/*
 * Natural-order comparator for names: runs of digits compare by numeric value and other characters
 * compare by char code. The constructor's type sets the direction: 1 is ascending, and any other
 * value reverses it by swapping the arguments. fileType 1 means the objects are Files compared by
 * title; any other value means PointData compared by name. findDigitEnd measures each digit run
 * past its leading zeros, using the mutable Int holder as an out parameter.
 */
package com.zalronex.coordinatemap.Class;

import com.zalronex.greendao.Files;
import com.zalronex.greendao.PointData;

import java.util.Comparator;

public class StringNubSort implements Comparator<Object>
{

    public int type;
    public int fileType;
    public StringNubSort(int type,int fileType){
        super();
        this.type=type;
        this.fileType=fileType;
    }
    class Int
    {
        public int i;
    }

    // returns the end of the digit run starting at pos.i, moving pos.i past leading zeros
    public int findDigitEnd(char[] str, Int pos)
    {
        int end = pos.i;
        // str[end] is read before the loop bound is checked, so pos.i must be below str.length. A
        // run of only zeros such as "000" moves pos.i up to end, so it counts as a number of
        // length zero.
        boolean prevZero = (str[end] == '0');

        while (end < str.length
                && (str[end] <= '9' && str[end] >= '0'))
        {
            if (prevZero && str[end] == '0') {
                pos.i++;
            } else {
                prevZero = false;
            }
            end++;
        }

        return end;
    }
    @Override
    public int compare(Object a, Object b) {
        char[] str1=null;
        char[] str2=null;


        if (this.type==1){
            if (fileType==1){
                Files f1=(Files)a;
                str1=f1.getTitle().toCharArray();

                Files f2=(Files)b;
                str2=f2.getTitle().toCharArray();
            }else {
                PointData p1=(PointData)a;
                str1=p1.getName().toCharArray();

                PointData p2=(PointData)b;

                str2=p2.getName().toCharArray();

            }
        }else {
            if (fileType==1){
                Files f1=(Files)b;
                str1=f1.getTitle().toCharArray();

                Files f2=(Files)a;
                str2=f2.getTitle().toCharArray();
            }else {
                PointData p1=(PointData)b;
                str1=p1.getName().toCharArray();

                PointData p2=(PointData)a;

                str2=p2.getName().toCharArray();

            }
        }




        Int pos1 = new Int();
        Int pos2 = new Int();
        int i = 0, j = 0;
        int end1, end2;

        if (str1 == null && str2==null)
            return str1.length - str2.length;

        while (i < str1.length && j < str2.length)
        {
            pos1.i = i;
            pos2.i = j;

            end1 = findDigitEnd(str1, pos1);
            end2 = findDigitEnd(str2, pos2);

            // Both sides start a digit run. For example, "a9" against "a10" gives run lengths 1
            // and 2, so 9 sorts before 10 without parsing either number.
            if (end1 > i && end2 > j)
            {
                int k = pos1.i;
                int l = pos2.i;

                // compare number length, if length equal then compare each number, deal with leading 0
                if (end1 - k != end2 - l) {
                    return ((end1 - k) - (end2 - l));
                }

                while (k < end1) {
                    if (str1[k] != str2[l]) return (str1[k] - str2[l]);
                    k++;
                    l++;
                }


                // The values are equal, so the side with fewer leading zeros sorts first: "7"
                // against "007" gives 0 - 2 = -2, and "7" comes first.
                if ((pos1.i - i) != (pos2.i - j)) // leading '0' number
                    return (pos1.i - i) - (pos2.i - j);

                i = end1;
                j = end2;
            }
            else
            {
                // Outside digit runs, raw char codes decide, so case matters and 'B' sorts before
                // 'a'.
                if (str1[i] != str2[j]) return (str1[i] - str2[j]);
                i++;
                j++;
            }
        }

        // Every compared part is equal, so the shorter array sorts first.
        return str1.length - str2.length;
    }

}
