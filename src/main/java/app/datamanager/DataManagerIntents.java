/*
 * Turns a FileEntry into an Intent for MeasureActivity, carrying its data under "parceldata", the
 * marker "dataManagerActivty" under "ACTIVITY" and, when present, its fileId under "filesid";
 * startManagerActivity launches the intent only when createIntent builds one.
 */
package app.datamanager;

import android.content.Context;
import android.content.Intent;

import com.zalronex.coordinatemap.Activity.tools.MeasureActivity;

import payload.FileEntry;

public abstract class DataManagerIntents {
    public static Intent createIntent(Context context, FileEntry fileEntry){
        // A null context, entry or data yields null, so nothing is started without a payload.
        if (context == null || fileEntry == null || fileEntry.data ==null)
            return null;
        Intent intent = new Intent(context, MeasureActivity.class);
        intent.putExtra("ACTIVITY","dataManagerActivty");
        intent.putExtra("parceldata",fileEntry.data);
        if(fileEntry.fileId!=null){
            intent.putExtra("filesid",fileEntry.fileId);
        }
        return intent;
    }
    public static void startManagerActivity(Context context, FileEntry fileEntry){
        Intent intent = createIntent(context,  fileEntry);
        if(intent!=null){
            context.startActivity(intent);
        }
    }
}
