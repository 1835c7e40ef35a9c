/*
 * Holds four public static int constants inside an abstract holder class, read by field name.
 */
package app.res2;

public abstract class ViewIds {
    public static final int primaryId = 2131296773;
    public static final int secondaryId = 2131297242;
    public static final int tertiaryId = 2131297243;
    public static final int quaternaryId = 2131297244;

}
