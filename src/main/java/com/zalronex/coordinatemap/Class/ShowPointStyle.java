/*
 * Four int codes, 1 to 4, that select how a set of points is shown.
 */
package com.zalronex.coordinatemap.Class;

public class ShowPointStyle {
    public static final int PONIT=1;
    public static final int LINE=2;
    public static final int POLGON=3;  //面
    public static final int MPOINT=4;

}
