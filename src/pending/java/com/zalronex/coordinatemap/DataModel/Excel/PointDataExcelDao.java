/*
 * Exports a map file's points, lines and polygons to a three-sheet .xls workbook and reads such a
 * workbook back into the same records. export() runs initsheet() to build the point headers. It
 * then writes one row per record and optionally copies each point's pictures through
 * exportPicturte() and copyFile(). It hands the resulting path to a callback that either shares it
 * or shows it. save() reads the sheets back in the same column order. setFileData() and
 * setPointData() map the extra point columns, beyond the fixed seven, to the Files mail, phone and
 * data1..data10 names, the same names initsheet() and getPointData() use when writing.
 */
package com.zalronex.coordinatemap.DataModel.Excel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.b.f_2;
import com.zalronex.greendao.Files;
import com.zalronex.greendao.PictureData;
import com.zalronex.greendao.PointData;
import com.zalronex.greendao.SqlPolygon;
import com.zalronex.greendao.SqlPolyline;

import d.a.g_2;
import d.a.h_2;
import d.a.j_2;
import d.a.m.b.a;
import d.a.n.b_2;

import f.i_2;
import f.k_2;
import f.p.a.c_2;
import f.q.d_2;
import f.q.l_2;
import f.q.m_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointDataExcelDao {
    /**
     * Copies only when the source exists and writes nothing otherwise; FileOutputStream creates or
     * truncates the target, and any exception is printed rather than thrown to the caller.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        try {
            if(sourceFile.exists()){
                // 新建文件输入流
                InputStream input = new FileInputStream(sourceFile);
                // 新建文件输出流
                FileOutputStream output = new FileOutputStream(targetFile);
                // 缓冲数组
                byte[] b = new byte[1024];
                int len;
                // Reads up to 1024 bytes per pass and writes only len bytes, so the final partial
                // chunk is not padded with stale buffer bytes.
                while ((len = input.read(b)) != -1) {
                    output.write(b, 0, len);
                }
                input.close();
                output.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
    /**
     * wgsorgcj picks the coordinate pair written in the latitude and longitude columns, as
     * importCoord() describes. ispicture adds a per-point picture folder next to the workbook.
     * isshare decides whether the callback opens a share chooser or only shows the storage path.
     */
    public   static  void  export(final String  filename, String  src, final Files files,
                                  final  int wgsorgcj, final ProgressDialog progressDialog,
                                  final Context context, final boolean ispicture,final boolean isshare) throws IOException {
        progressDialog.show();
        // With pictures, everything goes into a subfolder named after filename, so the .xls and
        // the picture folders sit together and can be zipped as one folder.
        if(ispicture){
            src=new File(src,filename).getAbsolutePath();
        }
        File file_src=new File(src);
        if(!file_src.exists()){
            file_src.mkdirs();
        }
        String path=null;
        // Both branches give the same path, src/filename.xls, where src has already been moved
        // into the subfolder when ispicture is set.
        if(ispicture){

            path=new File(file_src.getPath(),(filename+".xls")).getAbsolutePath();
        }else {
             path=new File(file_src.getPath(),filename+".xls").getAbsolutePath();
        }
        // dest is the folder that holds the workbook; it is later passed to exportPicturte() and
        // emitted or zipped at the end.
        final File dest=file_src;
        final File file = new File(path);
        if (!file.exists()) {
            file.createNewFile();
        }
        // The three lists are read before the emitter body runs, so the row writing works on this
        // snapshot of the Files record.
        final List<PointData> pointDatas = files.getPointItems();
        final List<SqlPolyline> polylines = files.getPolyItems();
        final List<SqlPolygon> polygons = files.getPolygonItems();
        final m_2 workbook = k_2.f(file);
        // Sheets are given index 0, 1 and 2 with the names 点, 线 and 面; save() reads them back by
        // the same positions.
        final l_2 sheet = workbook.g("点", 0);
        final l_2 sheet1=workbook.g("线",1);
        final l_2 sheet2=workbook.g("面",2);
        final ArrayList<String> titles=new ArrayList<>();
        // titles starts with the seven fixed point headers, followed by any non-null custom names,
        // so column 7 onward lines up with getPointData().
        initsheet(files,titles);
        final String[] linetitles={"名称", "描述", "线宽", "线段颜色", "线段","创建时间"};
        final String[] polygontitles={"名称", "描述", "线宽", "线段颜色", "填充颜色","面","创建时间"};
        // The subscribe body does all the cell writing and file work and emits exactly one path
        // string, which the observer's onNext below receives.
        d.a.f_2.c(new h_2<String>() {
            @Override
            public void subscribe(g_2<String> emitter) throws Exception {
                // Header labels are built with index i and 0; data labels below use i + 1 so each
                // record follows the header position.
                for (int i = 0; i <titles.size() ; i++) {
                    d_2 label = new d_2(i, 0, titles.get(i));
                    sheet.d(label);
                }
                for (int i = 0; i <linetitles.length ; i++) {
                    d_2 label=new d_2(i,0,linetitles[i]);
                    sheet1.d(label);
                }
                for (int i = 0; i <polygontitles.length; i++) {
                    d_2 label=new d_2(i,0,polygontitles[i]);
                    sheet2.d(label);
                }
                for (int i = 0; i < pointDatas.size(); i++) {
                    PointData point = pointDatas.get(i);
                        // The point row fills the fixed positions 0 to 6 in the same order as the
                        // seven fixed titles: name, latitude, longitude, description, marker id,
                        // address and time.
                        d_2 label3 = new d_2(0, i + 1, point.getName());
                        sheet.d(label3);
                        // importCoord() returns {latitude, longitude} as strings; Double.valueOf
                        // inside it throws NumberFormatException if a field it converts is empty
                        // or not numeric.
                        String coord[] = importCoord(pointDatas.get(i), wgsorgcj);
                        d_2 label4 = new d_2(1, i + 1, coord[0]);
                        sheet.d(label4);
                        label4 = new d_2(2, i + 1, coord[1]);
                        sheet.d(label4);
                        label3 = new d_2(3, i + 1, point.getDescribe());
                        sheet.d(label3);
                        label3 = new d_2(4, i + 1,String.valueOf( point.getMarkerid()));
                        sheet.d(label3);
                        label3 = new d_2(5, i + 1, point.getAddress());
                        sheet.d(label3);
                    // The same pattern is parsed in save(), so exported times read back to the
                    // same second.
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                        // The date and the custom columns share one try block, so if formatting
                        // the date throws, that row's custom columns are skipped too.
                        try {
                            label3 = new d_2(6, i + 1, simpleDateFormat.format(point.getDate()));
                            sheet.d(label3);
                            // Position t matches titles.get(t), and getPointData() looks up which
                            // PointData field carries that header name.
                            for (int t = 7; t < titles.size(); t++) {
                                label3 = new d_2(t, i + 1,getPointData(titles.get(t),files,point));
                                sheet.d(label3);
                            }
                        }catch (Exception e){

                        }


                       // Pictures are copied into dest/pointName for each point, so points with
                       // the same name share one picture folder.
                       if(ispicture){
                           exportPicturte(point,dest.getAbsolutePath());
                       }
                }
                for (int i = 0; i <polylines.size() && polylines.size()>0 ; i++) {
                    SqlPolyline sqlPolyline=polylines.get(i);
                    d_2 label=new d_2(0,i+1,sqlPolyline.getName());
                    sheet1.d(label);
                    label=new d_2(1,i+1,sqlPolyline.getDescribe());
                    sheet1.d(label);
                    // A null width is written as "5" and a null color as the text 0xFF0000FF.
                    // save() falls back to the same width 5 and color 0xFF0000FF when it cannot
                    // parse these cells.
                    if (sqlPolyline.getWidth()!=null){
                        label=new d_2(2,i+1,String.valueOf(sqlPolyline.getWidth()));
                        sheet1.d(label);
                    }else {
                        label=new d_2(2,i+1, "5");
                        sheet1.d(label);
                    }
                    // A set color is written with String.valueOf, which gives signed decimal text;
                    // for example 0xFF0000FF becomes -16776961, which Integer.parseInt in save()
                    // accepts.
                    if (sqlPolyline.getColor()!=null){
                        label=new d_2(3,i+1,String.valueOf(sqlPolyline.getColor()));
                        sheet1.d(label);
                    }else {
                        label=new d_2(3,i+1,"0xFF0000FF");
                        sheet1.d(label);
                    }
                    label=new d_2(4,i+1,sqlPolyline.getPoints());
                    sheet1.d(label);
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                    try {
                        label = new d_2(5, i + 1, simpleDateFormat.format(sqlPolyline.getCreatetime()));
                        sheet1.d(label);
                    }catch (Exception e){
                    }
                }
                for (int i = 0; i < polygons.size() && polygons.size()>0; i++) {
                    SqlPolygon sqlPolygon=polygons.get(i);
                    d_2 label=new d_2(0,i+1,sqlPolygon.getName());
                    sheet2.d(label);
                    label=new d_2(1,i+1,sqlPolygon.getDescribe());
                    sheet2.d(label);
                    if (sqlPolygon.getWidth()!=null){
                        label=new d_2(2,i+1, String.valueOf(sqlPolygon.getWidth()));
                        sheet2.d(label);
                    }else {
                        label=new d_2(2,i+1,"5");
                        sheet2.d(label);
                    }
                    if (sqlPolygon.getColor()!=null){
                        label=new d_2(3,i+1, String.valueOf(sqlPolygon.getColor()));
                        sheet2.d(label);
                    }else {
                        label=new d_2(3,i+1,"0xFF0000FF");
                        sheet2.d(label);
                    }
                    // When the inner color is null, position 4 is left unwritten, and save() then
                    // uses its 0x0F0000FF default for that cell.
                    if (sqlPolygon.getInnercolor()!=null){
                        label=new d_2(4,i+1, String.valueOf(sqlPolygon.getInnercolor()));
                        sheet2.d(label);
                    }
                    label=new d_2(5,i+1,sqlPolygon.getPoints());
                    sheet2.d(label);
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                    try {
                        label = new d_2(6, i + 1, simpleDateFormat.format(sqlPolygon.getCreatetime()));
                        sheet2.d(label);
                    }catch (Exception E){

                    }


                }
                // Both workbook calls run only after every sheet has been filled; onError calls
                // workbook.f() again in case the body failed before reaching this point.
                workbook.h();
                workbook.f();
                // The emitted path depends on the flags: share with pictures gives dest + ".zip",
                // share alone gives the .xls file, and no share gives the dest folder.
                if(isshare){
                    if(ispicture){
                        // The folder is passed to f_2.e with a sibling .zip path, then f_2.delete
                        // is called on the folder, and only the .zip path is emitted.
                        f_2.e(dest.getAbsolutePath(),dest.getAbsolutePath()+".zip");
                        f_2.delete(dest.getAbsolutePath());
                        emitter.onNext(dest.getAbsolutePath()+".zip");
                    }else{
                        emitter.onNext(file.getAbsolutePath());
                    }
                }else{
                    emitter.onNext(dest.getAbsolutePath());
                }

            }
        }).y(d.a.t.a.b()).q(a.a()).a(new j_2<String>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(String s) {
                // The dialog shown at the start of export() is dismissed here on success, and in
                // onError on failure.
                progressDialog.dismiss();
                if(isshare){
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);
                    // From API 24 the file is exposed through a FileProvider whose authority is
                    // the package name plus ".fileprovider", with read and write grants. Older
                    // versions use a plain file Uri.
                    if (Build.VERSION.SDK_INT >= 24) {//这段代码主要是用于兼容Android 7.0关于共享文件出现FileUriExposedException的问题
                        Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(s));
                        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        share_intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    } else {
                        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(s)));
                    }
                    //设置分享文件的类型
                    share_intent.setType("*/*");
                    context.startActivity(Intent.createChooser(share_intent, "分享到"));
                }else{
                    // When not sharing, s is the output folder, so the toast shows where the
                    // workbook was stored.
                    Toast.makeText(context,"存储位置"+s,Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onError(Throwable e) {
                // After a failure, workbook.f() runs in its own try so that an error there does
                // not stop the failure toast from showing.
                e.printStackTrace();
                progressDialog.dismiss();
                try {
                    workbook.f();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                Toast.makeText(context,"导出失败",Toast.LENGTH_LONG).show();
            }
            @Override
            public void onComplete() {

            }

        });



    }

    /**
     * Each picture is copied into path/pointName under its own file name, so pictures that share a
     * name in that folder overwrite one another.
     */
    public static void exportPicturte(PointData pointData, String path){
        List<PictureData> pictureDataList=new ArrayList<>();
        // The empty list created above is replaced at once by the point's picture list, which the
        // loop then reads by index.
        pictureDataList=pointData.getPictureItems();
        for(int i=0;i<pictureDataList.size();i++){
            File ff=new File(pictureDataList.get(i).getPath());
            File dd=new File(path,pointData.getName());
            if(!dd.exists()){
                dd.mkdirs();
            }
            // The target is created first; copyFile() opens it again for output and still skips
            // the copy if the source picture is missing.
            File f=new File(dd,ff.getName());
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            copyFile(ff,f);
        }
    }
    /**
     * 根据表头，数据库导出数据到表格
     * @param field  字段
     */
    public  static String getPointData(String field,Files files,PointData pointData){
        // Fields are checked in the order mail, phone, data1..data10. The first configured name
        // equal to field wins, so if two fields share a name, the earlier one's value is written.
        if(files.getMail()!=null) {
            if (field.equals(files.getMail())){
                return pointData.getMailbox();
            }
        }
        if(files.getPhone()!=null)
            if(field.equals(files.getPhone())){
                return pointData.getPhone();
            }
        if(files.getData1()!=null)
            if (field.equals(files.getData1())){
                return pointData.getData1();
            }
        if(files.getData2()!=null)
            if (field.equals(files.getData2())){
                return pointData.getData2();
            }
        if(files.getData3()!=null)
            if (field.equals(files.getData3())){
                return pointData.getData3();
            }
        if(files.getData4()!=null)
            if (field.equals(files.getData4())){
                return pointData.getData4();
            }
        if(files.getData5()!=null)
            if (field.equals(files.getData5())){
                return pointData.getData5();
            }
        if(files.getData6()!=null)
            if (field.equals(files.getData6())){
                return pointData.getData6();
            }
        if(files.getData7()!=null)
            if (field.equals(files.getData7())){
                return pointData.getData7();
            }
        if(files.getData8()!=null)
            if (field.equals(files.getData8())){
                return pointData.getData8();
            }
        if(files.getData9()!=null)
            if (field.equals(files.getData9())){
                return pointData.getData9();
            }
        if(files.getData10()!=null)
            if (field.equals(files.getData10())){
                return pointData.getData10();
            }
        // A header that matches no configured field gives an empty cell rather than null.
        return "";

    }

    /**
     * 按导出的坐标类型返回点的纬度和经度
     */
    private static String[] importCoord(PointData pointData,int wgsorgcj) {
        // Any wgsorgcj other than 1, 2 or 3 leaves both entries null.
        String[] result=new String[2];
        switch (wgsorgcj){
            // Case 1 returns the stored Wgs strings as they are when present. Otherwise it
            // converts the Gcj pair through g_2.c with 2 and formats it with 0.0000000, so
            // 30.123456789 becomes "30.1234568".
            case 1://84
                if(TextUtils.isEmpty(pointData.getWgslatitude())){
                    LatLng latLng=com.zalronex.coordinatemap.f.g_2.c(Double.valueOf(pointData.getGcjlatitude()),Double.valueOf(pointData.getGcjlongitude()),2);
                    DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
                    result[0]=String.valueOf(decimalFormat.format(latLng.latitude));
                    result[1]=String.valueOf(decimalFormat.format(latLng.longitude));
                }else{
                    result[0]=pointData.getWgslatitude();
                    result[1]=pointData.getWgslongitude();
                }
                break;
            case 2:
                // Case 2 always converts through g_2.a: from the Gcj pair with 2 when it is
                // present, otherwise from the Wgs pair with 0.
                if(!TextUtils.isEmpty(pointData.getGcjlatitude())){
                    LatLng latLng=com.zalronex.coordinatemap.f.g_2.a(Double.valueOf(pointData.getGcjlatitude()),Double.valueOf(pointData.getGcjlongitude()),2);
                    DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
                    result[0]=String.valueOf(decimalFormat.format(latLng.latitude));
                    result[1]=String.valueOf(decimalFormat.format(latLng.longitude));
                }else{
                    LatLng latLng=com.zalronex.coordinatemap.f.g_2.a(Double.valueOf(pointData.getWgslatitude()),Double.valueOf(pointData.getWgslongitude()),0);
                    DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
                    result[0]=String.valueOf(decimalFormat.format(latLng.latitude));
                    result[1]=String.valueOf(decimalFormat.format(latLng.longitude));
                }
                break;
            case  3:
                // Case 3 is the mirror of case 1: raw Gcj strings when no Wgs latitude exists,
                // otherwise the Wgs pair converted through g_2.b with 0.
                if(TextUtils.isEmpty(pointData.getWgslatitude())){
                    result[0]=pointData.getGcjlatitude();
                    result[1]=pointData.getGcjlongitude();
                }else{
                    LatLng latLng=com.zalronex.coordinatemap.f.g_2.b(Double.valueOf(pointData.getWgslatitude()),Double.valueOf(pointData.getWgslongitude()),0);
                    DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
                    result[0]=String.valueOf(decimalFormat.format(latLng.latitude));
                    result[1]=String.valueOf(decimalFormat.format(latLng.longitude));
                }
                break;
        }

        return result;
    }

    /**
     * Appends to titles without clearing it, so callers pass a fresh list; the seven fixed headers
     * are followed by custom names in the order mail, phone, data1..data10, skipping nulls.
     */
    public static void initsheet(Files files,ArrayList<String> titles){
        String str[]={"名称","纬度","经度", "描述", "点类别", "地址","创建时间"};
        for (int i = 0; i <7; i++) {
            titles.add(str[i]);
        }
        // title.size() in save() equals 7 only when every one of these fields is null; it is used
        // there to decide whether custom names may be assigned.
        if(files.getMail()!=null)
            titles.add(files.getMail());
        if(files.getPhone()!=null)
            titles.add(files.getPhone());
        if(files.getData1()!=null)
            titles.add(files.getData1());
        if(files.getData2()!=null)
            titles.add(files.getData2());
        if(files.getData3()!=null)
            titles.add(files.getData3());
        if(files.getData4()!=null)
            titles.add(files.getData4());
        if(files.getData5()!=null)
            titles.add(files.getData5());
        if(files.getData6()!=null)
            titles.add(files.getData6());
        if(files.getData7()!=null)
            titles.add(files.getData7());
        if(files.getData8()!=null)
            titles.add(files.getData8());
        if(files.getData9()!=null)
            titles.add(files.getData9());
        if(files.getData10()!=null)
            titles.add(files.getData10());
    }
    /**
     * name is the workbook path. type 1 reads latitude and longitude as plain decimals, while any
     * other type passes them through f.b_2.c. wgsorgcj is passed to g_2.c before the Wgs fields
     * are stored.
     */
    public static  void save(int wgsorgcj,int type,String  name, Files files){
        final ArrayList<PointData> pointDatatemp = new ArrayList<>();
        final ArrayList<String> title=new ArrayList<>();
        final ArrayList<String> titledata=new ArrayList<>();
        initsheet(files,title);
        try {
            // Sheets are taken by position: index 0 for points, and 1 and 2 for lines and polygons
            // only when the workbook has that many.
            i_2[] sheets= k_2.j(new File(name)).h();
            i_2 sheet=sheets[0];
            // sheet.c() bounds the row index, the second argument of sheet.a, and sheet.e() bounds
            // the first, which the count checks below compare against.
            for (int i = 0; i < sheet.c(); i++) {
                PointData pointData =new PointData();
                f.a label = sheet.a(0, i);
                f.a label3 = sheet.a(1, i);
                String latitude="";
                String longitude="";
                String data2="";
                // A numeric cell is read as a double and turned into text, so 30.5 becomes "30.5".
                // Other cells use their text form.
                if(label3.getType()== f.d_2.d){
                    f.g_2 Lb = (f.g_2) label3;
                     latitude= Double.toString(Lb.getValue());
                }else
                     latitude=label3.p();
                f.a label4 = sheet.a(2, i);
                if(label4.getType()== f.d_2.d){
                    f.g_2 Lb = (f.g_2) label4;
                     longitude= Double.toString(Lb.getValue());
                }else
                    longitude=label4.p();
                // Optional positions are read only when the sheet is wide enough, so a
                // three-column sheet yields only name, latitude and longitude.
                int count=sheet.e();
                if(count>=4)
                    pointData.setDescribe(sheet.a(3, i).p());
                if(count>=5) {
                    label4 = sheet.a(4, i);
                    try {
                        // Marker text "3" gives id 3; text that is not an integer, including the
                        // header text, falls back to 1.
                        Integer.parseInt(label4.p());
                        data2 = label4.p();
                        pointData.setMarkerid(Integer.parseInt(data2));
                    } catch (NumberFormatException e) {
                        int xx=1;
                        pointData.setMarkerid(xx);
                    }
                }
                if(count>=6)
                    pointData.setAddress(sheet.a(5, i).p());
                // A time that does not match the export pattern falls back to the current time.
                if(count>=7){
                    f.a label5=sheet.a(6,i);
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                    try {
                        pointData.setCreatetime(simpleDateFormat.parse(label5.p()));
                    } catch (ParseException e) {
                        pointData.setCreatetime(new Date());
                        e.printStackTrace();
                    }
                }

                // 表头行：读取自定义字段名
                if (label3.p().equals("纬度")) {
                    // On the header row, custom column names from position 7 onward are collected
                    // into titledata. Data rows look them up by k - 7, so the header row must come
                    // before any data row that has extra columns.
                    for (int j = 7; j < count; j++) {
                        f.a label5 = sheet.a(j, 0);
                        titledata.add(label5.p());
                    }
                    // Names are assigned to the Files record only when it had no custom fields
                    // yet, so an existing mapping is kept.
                    if(title.size()==7){
                        setFileData(files,titledata);
                    }
                } else {
                    for (int k = 7; k <count; k++) {
                        f.a label2=sheet.a(k, i);
                         // Each extra cell goes to whichever PointData fields are configured with
                         // the same header name as titledata at that offset.
                         setPointData(pointData,k-7,titledata,files,label2.p());
                    }
                    pointData.setName(label.p());
                    pointData.setLatitude(latitude);
                    pointData.setLongitude(longitude);
                    LatLng latLng;
                    try {
                        // Rows whose coordinates fail to parse, with NumberFormatException or
                        // StringIndexOutOfBoundsException, are skipped by continue and never
                        // passed to data.h.
                        if(type==1){
                            double x=Double.parseDouble(latitude);
                             double y=Double.parseDouble(longitude);
                            latLng= new LatLng(x, y);
                        }else {
                             double x=com.zalronex.coordinatemap.f.b_2.c(latitude);
                             double y=com.zalronex.coordinatemap.f.b_2.c(longitude);
                             latLng=new LatLng(x,y);
                        }
                    }catch (NumberFormatException e){
                        continue;
                    }catch (StringIndexOutOfBoundsException e){
                        continue;
                    }
                    // The stored Wgs strings use the same seven-decimal format as export, while
                    // setLatitude and setLongitude keep the text exactly as read.
                    LatLng LatLng=com.zalronex.coordinatemap.f.g_2.c(latLng.latitude,latLng.longitude,wgsorgcj);
                    DecimalFormat decimalFormat=new DecimalFormat("0.0000000");
                    pointData.setWgslatitude(String.valueOf(decimalFormat.format(LatLng.latitude)));
                    pointData.setWgslongitude(String.valueOf(decimalFormat.format(LatLng.longitude)));
                    data.h(files,pointData);



                }
            }
            if(sheets.length>=2){
                sheet=sheets[1];
                // The width check sits in the loop condition, so a line sheet narrower than six
                // positions is read as having no rows.
                for (int i = 0; i <sheet.c()&&sheet.e()>=6; i++) {
                    SqlPolyline sqlPolyline=new SqlPolyline();
                    f.a label = sheet.a(0, i);
                    f.a label1 = sheet.a(1, i);
                    f.a label2 = sheet.a(2, i);
                    f.a label3 = sheet.a(3, i);
                    // A row whose position 2 reads 线宽, the header text export writes, is the
                    // header and is skipped.
                    if (label2.p().equals("线宽")) {
                    } else {
                        f.a label4=sheet.a(4,i);
                        f.a label5=sheet.a(5,i);
                        sqlPolyline.setName(label.p());
                        sqlPolyline.setDescribe(label1.p());
                        sqlPolyline.setPoints(label4.p());
                        try {
                            sqlPolyline.setWidth(Integer.parseInt(label2.p()));
                        }catch (NumberFormatException e){
                            sqlPolyline.setWidth(5);
                        }
                        try {
                            // The text 0xFF0000FF, written for a null color, is not parseable by
                            // parseInt, so it falls back to the same int value; the round trip
                            // therefore keeps the color.
                            sqlPolyline.setColor(Integer.parseInt(label3.p()));
                        }catch (NumberFormatException e){
                            sqlPolyline.setColor(0xFF0000FF);
                        }
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                        try {
                            sqlPolyline.setCreatetime(simpleDateFormat.parse(label5.p()));
                        } catch (ParseException e) {
                            sqlPolyline.setCreatetime(new Date());
                            e.printStackTrace();
                        }
                        data.l(files,sqlPolyline);
                    }
                }
            }
            if(sheets.length>=3){
                sheet=sheets[2];
                // Polygon rows also need the sheet to be at least six wide, and they read
                // positions 0 to 6 with the same header skip as lines.
                for (int i = 0; i < sheet.c()&&sheet.e()>=6; i++) {
                    SqlPolygon sqlPolygon=new SqlPolygon();
                    f.a label = sheet.a(0, i);
                    f.a label1 = sheet.a(1, i);
                    f.a label2 = sheet.a(2, i);
                    f.a label3 = sheet.a(3, i);
                    f.a label5;
                    if (label2.p().equals("线宽")) {
                    } else {
                        f.a label4=sheet.a(4,i);
                        label5=sheet.a(5,i);
                        f.a label6=sheet.a(6,i);
                        sqlPolygon.setName(label.p());
                        sqlPolygon.setDescribe(label1.p());
                        sqlPolygon.setPoints(label5.p());
                        try {
                            sqlPolygon.setWidth(Integer.parseInt(label2.p()));
                        }catch (NumberFormatException e){
                            sqlPolygon.setWidth(5);
                        }
                        try {
                            sqlPolygon.setColor(Integer.parseInt(label3.p()));
                        }catch (NumberFormatException e){
                            sqlPolygon.setColor(0xFF0000FF);
                        }
                        // Inner color defaults to 0x0F0000FF when its cell text is not an integer,
                        // as happens when export left the cell empty.
                        try {
                            sqlPolygon.setInnercolor(Integer.parseInt(label4.p()));
                        }catch (NumberFormatException e){
                            sqlPolygon.setInnercolor(0x0F0000FF);
                        }
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                        try {
                            sqlPolygon.setCreatetime(simpleDateFormat.parse(label6.p()));
                        } catch (ParseException e) {
                            sqlPolygon.setCreatetime(new Date());
                            e.printStackTrace();
                        }
                        data.j(files,sqlPolygon);
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException and c_2 are caught and printed here, and records stored before the
            // failure are not undone.
            e.printStackTrace();
        } catch (c_2 e) {
            e.printStackTrace();
        }
    }

    /**
     * 邮箱 goes to mail and 电话 to phone. Every other name fills data1..data10 in order, and names
     * beyond the tenth are dropped because k has no case past 10.
     */
    private static void setFileData(Files files,ArrayList<String> titles) {
        int k=1;
        for (int i = 0; i <titles.size(); i++) {
            if(titles.get(i).equals("邮箱"))
                files.setMail(titles.get(i));
           else  if(titles.get(i).equals("电话")){
                files.setPhone("电话");
            }else {
                // For example, titles [邮箱, 备注, 电话, 颜色] give mail=邮箱, data1=备注, phone=电话 and
                // data2=颜色, since k advances only for generic names.
                switch (k){
                    case 1:
                        files.setData1(titles.get(i));
                        k++;
                        break;
                    case 2:
                        files.setData2(titles.get(i));
                        k++;
                        break;
                    case 3:
                        files.setData3(titles.get(i));
                        k++;
                        break;
                    case 4:
                        files.setData4(titles.get(i));
                        k++;
                        break;
                    case 5:
                        files.setData5(titles.get(i));
                        k++;
                        break;
                    case 6:
                        files.setData6(titles.get(i));
                        k++;
                        break;
                    case 7:
                        files.setData7(titles.get(i));
                        k++;
                        break;
                    case 8:
                        files.setData8(titles.get(i));
                        k++;
                        break;
                    case 9:
                        files.setData9(titles.get(i));
                        k++;
                        break;
                    case 10:
                        files.setData10(titles.get(i));
                        k++;
                        break;
                }
            }
        }
        // data.m0 receives the Files record only after every name has been assigned.
        data.m0(files);
    }

    /**
     * There is no early return, so if several configured fields share the header name at index i,
     * every one of them receives str.
     */
    private static void setPointData( PointData pointData, int i, ArrayList<String> title, Files files,String str) {
        if(files.getMail()!=null){
            if(title.get(i).equals(files.getMail())){
                pointData.setMailbox(str);
            }
        }

        if(files.getPhone()!=null)
            if(title.get(i).equals(files.getPhone())){
                pointData.setPhone(str);
            }
        if(files.getData1()!=null)
            if(title.get(i).equals(files.getData1())){
                pointData.setData1(str);
            }
        if(files.getData2()!=null)
            if(title.get(i).equals(files.getData2())){
                pointData.setData2(str);}
        if(files.getData3()!=null)
            if(title.get(i).equals(files.getData3())){
                pointData.setData3(str);}
        if(files.getData4()!=null)
            if(title.get(i).equals(files.getData4())){
                pointData.setData4(str);}
        if(files.getData5()!=null)
            if(title.get(i).equals(files.getData5())){
                pointData.setData5(str);
            }
        if(files.getData6()!=null)
            if(title.get(i).equals(files.getData6())){
                pointData.setData6(str);
            }
        if(files.getData7()!=null)
            if(title.get(i).equals(files.getData7())){
                pointData.setData7(str);}
        if(files.getData8()!=null)
            if(title.get(i).equals(files.getData8())){
                pointData.setData8(str);}
        if(files.getData9()!=null)
            if(title.get(i).equals(files.getData9())){
                pointData.setData9(str);
            }
        if(files.getData10()!=null)
            if(title.get(i).equals(files.getData10())){
                pointData.setData10(str);
            }
    }

}
