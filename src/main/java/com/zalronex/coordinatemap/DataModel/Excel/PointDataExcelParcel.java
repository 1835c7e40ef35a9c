/*
 * Moves a room's points, polylines and polygons between the data store and an .xlsx workbook, in
 * both directions. Export loads the three lists through data and writes them to three sheets in a
 * fixed order: points, lines, polygons. It can then copy each point's photos into per-point
 * folders and zip the result. Import reads the same three sheets back by index, turning each point
 * row's coordinates into stored seven-decimal WGS84 strings, projecting planar values first, and
 * creating line and polygon records with defaults for cells that can't be read. Both directions
 * share one time pattern, so exported creation times parse back on import.
 */
package com.zalronex.coordinatemap.DataModel.Excel;

import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import geo.CoordConverter;
import geo.GaussKruger;

import payload.PointRecord;
import payload.PolygonRecord;
import payload.PolylineRecord;

import app.circle.model.ExtendedRecord;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ruler.CoordinateConverter;

import app.map.util.FileUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PointDataExcelParcel {

    /**
     * Used by every export writer and by every import parser, so a creation time written here
     * parses back; a time edited into another format takes the parse-failure branches on import.
     */
    private static final String EXPORT_TIME_PATTERN = "yyyy年MM月dd日 HH时mm分ss秒";

    /**
     * Size of the read buffer in copyFileOrThrow, 8 KiB.
     */
    private static final int COPY_BUFFER_SIZE = 8 * 1024;

    private static final String TAG = "PointDataExcelParcel";
    /**
     * These bounds are used only by isValidLatLng, to decide whether a planar pair projected in
     * its given order gave a plausible result.
     */
    private static final double LNG_MIN = 70.0;   // 经度最小值
    private static final double LNG_MAX = 140.0;  // 经度最大值
    private static final double LAT_MIN = 15.0;   // 纬度最小值
    private static final double LAT_MAX = 55.0;

    /**
     * Result of an export. sharePath is the file to hand on: the .xlsx, or the .zip when photos
     * were compressed. displayPath is what to show, which is the photo folder when photos were
     * exported uncompressed.
     */
    public static final class ExportResult {
        private final String sharePath;
        private final String displayPath;

        private ExportResult(String sharePath, String displayPath) {
            this.sharePath = sharePath;
            this.displayPath = displayPath;
        }

        public String getSharePath() {
            return sharePath;
        }

        public String getDisplayPath() {
            return displayPath;
        }
    }

    /**
     * Turns a string into one path component: it trims, replaces separators, wildcard and reserved
     * characters and control characters with underscores, then strips leading dots. For example "
     * ../a:b " becomes ".._a_b" and then "_a_b". Null or blank input returns "", and each caller
     * supplies its own fallback name.
     */
    private static String sanitizeFileComponent(String raw) {
        if (raw == null) {
            return "";
        }
        String cleaned = raw.trim();
        if (cleaned.isEmpty()) {
            return "";
        }
        cleaned = cleaned.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        while (cleaned.startsWith(".")) {
            cleaned = cleaned.substring(1);
        }
        return cleaned.trim();
    }

    /**
     * Creates a new instance on each call because SimpleDateFormat keeps mutable state; the
     * default locale is used both when writing and when parsing.
     */
    private static SimpleDateFormat createExportDateFormat() {
        return new SimpleDateFormat(EXPORT_TIME_PATTERN, Locale.getDefault());
    }

    /**
     * Rejects a missing file or id up front with an IOException, since the room id is needed to
     * query every list.
     */
    public static ExportResult export(String fileName, String folderPath, RoomFile value, int type, boolean HasPicture, boolean iscompress) throws IOException {
        if (value == null || value.id == null) {
            throw new IOException("未找到可导出的文件");
        }
        return export(fileName, folderPath, value.id, type, HasPicture, iscompress);
    }

    public static ExportResult export(String fileName,
                                      String folderPath,
                                      long roomId,
                                      int type,
                                      boolean hasPicture,
                                      boolean compress) throws IOException {
        return exportInternal(fileName, folderPath, roomId, type, hasPicture, compress);
    }

    /**
     * Loads all data before opening the workbook, writes the .xlsx, then copies photos and
     * packages the result. With hasPicture the output goes into a fresh subfolder named after the
     * file, so the workbook and the photo folders sit together. Without it, the .xlsx lands
     * directly in folderPath and replaces any file of that name.
     */
    private static ExportResult exportInternal(String fileName,
                                               String folderPath,
                                               long roomId,
                                               int type,
                                               boolean hasPicture,
                                               boolean compress) throws IOException {
        String safeName = sanitizeFileComponent(fileName);
        // Fallback for a name that sanitizes to nothing, such as one made only of dots or spaces.
        if (safeName.isEmpty()) {
            safeName = "导出数据";
        }
        File rootFolder = ensureDirectory(new File(folderPath), "导出目录创建失败");

        File exportTarget = rootFolder;
        if (hasPicture) {
            // Deletes any earlier folder of the same name first, so photos from a previous export
            // don't mix into this one.
            exportTarget = preparePictureExportDirectory(rootFolder, safeName);
        }

        File excelFile = new File(exportTarget, safeName + ".xlsx");
        List<RoomPoint> roomFilePoint = data.getRoomFilePointItems(roomId);
        List<SummaryRecord> linesummary = data.getRoomFilePolylineItems(roomId);
        List<ExtendedRecord> polygonSummary = data.getRoomFilePolygonItems(roomId);
        ArrayList<String> titles =
                new ArrayList<>(data.getImportSheetTitles(roomId));

        // try-with-resources closes the workbook even if writing fails. The stream opens with
        // append false, so a previous file is replaced.
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            writeExportWorkbook(workbook, roomId, type, titles,
                    roomFilePoint, linesummary, polygonSummary);
            try (OutputStream outputStream = new FileOutputStream(excelFile, false)) {
                workbook.write(outputStream);
                outputStream.flush();
            }
        }

        // Photos are copied after the workbook is written. A photo copy failure therefore leaves
        // the .xlsx on disk, but the IOException still reaches the caller.
        if (hasPicture) {
            copyPointPictures(roomFilePoint, exportTarget);
        }

        // Compression applies only when photos were exported. The zip replaces the folder, which
        // packageExportDirectory deletes, so both paths point at the archive. Without photos,
        // compress changes nothing and the .xlsx path is returned twice.
        if (compress) {
            if (hasPicture) {
                File archive = packageExportDirectory(exportTarget);
                return new ExportResult(archive.getAbsolutePath(), archive.getAbsolutePath());
            }
            return new ExportResult(excelFile.getAbsolutePath(), excelFile.getAbsolutePath());
        } else {
            String displayPath = hasPicture ? exportTarget.getAbsolutePath() : excelFile.getAbsolutePath();
            return new ExportResult(excelFile.getAbsolutePath(), displayPath);
        }
    }

    /**
     * folderName must already be sanitized. If the old folder can't be deleted, the export aborts
     * rather than mixing old and new files.
     */
    private static File preparePictureExportDirectory(File rootFolder, String folderName) throws IOException {
        File picDir = new File(rootFolder, folderName);
        if (picDir.exists()) {
            boolean removed = FileUtils.delete(picDir.getAbsolutePath());
            if (!removed) {
                throw new IOException("旧的导出目录清理失败，请更换导出名称后重试");
            }
        }
        return ensureDirectory(picDir, "导出目录创建失败");
    }

    /**
     * Returns the directory if it already exists as a folder; an existing plain file of that name
     * is an error. mkdirs returns false when the folder already exists, so the isDirectory check
     * accepts a folder that appeared in the meantime.
     */
    private static File ensureDirectory(File directory, String errorMessage) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException(errorMessage);
            }
            return directory;
        }
        boolean success = directory.mkdirs();
        if (!success && !directory.isDirectory()) {
            throw new IOException(errorMessage);
        }
        return directory;
    }

    /**
     * Zips the folder to a sibling "<name>.zip", replacing any earlier archive. The zip is
     * accepted only if it exists and is non-empty; otherwise the partial file is removed and the
     * export fails. After success the source folder is deleted, and a failed delete is only logged
     * because the archive has already been written.
     */
    private static File packageExportDirectory(File directory) throws IOException {
        File parent = directory.getParentFile();
        if (parent == null) {
            throw new IOException("压缩目录无效");
        }
        File archive = new File(parent, directory.getName() + ".zip");
        if (archive.exists()) {
            boolean removed = archive.delete();
            if (!removed) {
                throw new IOException("旧的压缩包无法覆盖，请清理后重试");
            }
        }

        FileUtils.zip(directory.getAbsolutePath(), archive.getAbsolutePath());

        if (!archive.exists() || archive.length() <= 0L) {
            FileUtils.delete(archive.getAbsolutePath());
            throw new IOException("照片压缩失败，请检查存储空间后重试");
        }
        boolean deleted = FileUtils.delete(directory.getAbsolutePath());
        if (!deleted) {
            Log.w(TAG, "临时导出目录清理失败: " + directory.getAbsolutePath());
        }
        return archive;
    }

    /**
     * The order in which sheets are created matters because save reads points, lines and polygons
     * by sheet index 0, 1 and 2. Row 0 of each sheet is a header. The point header comes from the
     * room's import titles, so its columns from 7 on name the extra fields that writePointRows
     * looks up by title.
     */
    private static void writeExportWorkbook(XSSFWorkbook workbook,
                                            long roomId,
                                            int type,
                                            ArrayList<String> titles,
                                            List<RoomPoint> roomFilePoint,
                                            List<SummaryRecord> linesummary,
                                            List<ExtendedRecord> polygonSummary) {
        XSSFSheet pointSheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("点"));
        XSSFSheet lineSheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("线"));
        XSSFSheet polygonSheet = workbook.createSheet(WorkbookUtil.createSafeSheetName("面"));

        // Both header arrays keep the width label at index 2, which the line and polygon importers
        // compare against to skip their header rows.
        String[] lineHeaders = new String[]{"名称", "描述", "线宽", "线段颜色", "线段", "创建时间"};
        String[] polygonHeaders = new String[]{"名称", "描述", "线宽", "线段颜色", "填充颜色", "面", "创建时间"};

        Row headerRow = pointSheet.createRow(0);
        for (int i = 0; i < titles.size(); i++) {
            headerRow.createCell(i).setCellValue(titles.get(i));
            Log.d("ss", titles.get(i));
        }
        Row lineHeaderRow = lineSheet.createRow(0);
        for (int i = 0; i < lineHeaders.length; i++) {
            lineHeaderRow.createCell(i).setCellValue(lineHeaders[i]);
        }
        Row polygonHeaderRow = polygonSheet.createRow(0);
        for (int i = 0; i < polygonHeaders.length; i++) {
            polygonHeaderRow.createCell(i).setCellValue(polygonHeaders[i]);
        }

        writePointRows(pointSheet, titles, roomId, type, roomFilePoint);
        writePolylineRows(lineSheet, linesummary);
        writePolygonRows(polygonSheet, polygonSummary);
    }

    /**
     * Data rows start at row 1, under the header. Columns 0 to 6 are fixed: name, the two
     * coordinates for the chosen type, description, marker id, address and creation time, in the
     * same positions save reads back.
     */
    private static void writePointRows(XSSFSheet pointSheet,
                                       ArrayList<String> titles,
                                       long roomId,
                                       int type,
                                       List<RoomPoint> roomFilePoint) {
        DateFormat timeFormat = createExportDateFormat();
        for (int i = 0; i < roomFilePoint.size(); i++) {
            Row row = pointSheet.createRow(i + 1);
            RoomPoint roomPoint = roomFilePoint.get(i);
            row.createCell(0).setCellValue(roomPoint.name);
            // Returns {latitude, longitude} strings; both are empty for a type other than 1, 2 or
            // 3.
            String[] coords = importCoord(roomPoint, type);
            row.createCell(1).setCellValue(coords[0]);
            row.createCell(2).setCellValue(coords[1]);
            Cell descriptionCell = row.createCell(3);
            if (roomPoint.describe != null) {
                descriptionCell.setCellValue(roomPoint.describe);
            }
            Cell styleCell = row.createCell(4);
            if (roomPoint.markerId != null) {
                styleCell.setCellValue(roomPoint.markerId.intValue());
            }
            Cell addressCell = row.createCell(5);
            if (roomPoint.address != null) {
                addressCell.setCellValue(roomPoint.address);
            }
            // The time and extra columns share one try. A row whose creation time can't be
            // formatted, for example because the date is null, also loses its extra columns, while
            // its other columns and all later rows are still written.
            try {
                row.createCell(6).setCellValue(timeFormat.format(roomPoint.createTime));
                // Column j holds the value for titles.get(j), so the extras stay aligned with the
                // header row written in writeExportWorkbook.
                for (int j = 7; j < titles.size(); j++) {
                    row.createCell(j).setCellValue(getPointData(titles.get(j), roomId, roomPoint));
                }
            } catch (Exception e) {
                Log.d("ss", e.getMessage() == null ? "writePointRows" : e.getMessage());
            }
        }
    }

    /**
     * When the point has stored WGS84 strings, they are the source and are passed with a third
     * argument of 0; otherwise the original latitude and longitude strings are the source, passed
     * with 2. Type 1 returns stored WGS84 unchanged or converts the original with toWgs84. Type 3
     * returns the original strings unchanged or converts the WGS84 pair with toGcj02. Type 2
     * always converts with toBd09. Converted values have seven decimals, so 39.9 becomes
     * "39.9000000".
     */
    private static String[] importCoord(RoomPoint roomPoint, int type) {
        String[] rvalue = new String[]{"",""};
        switch(type){
            case 1:
                // Only wgsLatitude decides the branch; wgsLongitude is read together with it.
                if (TextUtils.isEmpty(roomPoint.wgsLatitude)){
                    LatLng latLng = CoordConverter.toWgs84(
                            Double.parseDouble(roomPoint.latitude),
                            Double.parseDouble(roomPoint.longitude),
                            2);
                    // Locale.US symbols keep a dot as the decimal separator whatever the device
                    // locale, so the strings parse back with Double.parseDouble.
                    NumberFormat nf = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                    rvalue[0] = nf.format(latLng.latitude);
                    rvalue[1] = nf.format(latLng.longitude);
                }else {
                    rvalue[0] = roomPoint.wgsLatitude;
                    rvalue[1] = roomPoint.wgsLongitude;
                }
                break;
            case 3:
                if (TextUtils.isEmpty(roomPoint.wgsLatitude)){
                    rvalue[0] = roomPoint.latitude;
                    rvalue[1] = roomPoint.longitude;
                }else {
                    LatLng latLng = CoordConverter.toGcj02(
                            Double.parseDouble(roomPoint.wgsLatitude),
                            Double.parseDouble(roomPoint.wgsLongitude),
                            0);
                    NumberFormat nf = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                    rvalue[0] = nf.format(latLng.latitude);
                    rvalue[1] = nf.format(latLng.longitude);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(roomPoint.wgsLatitude)) {
                    LatLng latLng = CoordConverter.toBd09(
                            Double.parseDouble(roomPoint.latitude),
                            Double.parseDouble(roomPoint.longitude),
                            2);
                    NumberFormat nf = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                    rvalue[0] = nf.format(latLng.latitude);
                    rvalue[1] = nf.format(latLng.longitude);
                }else {
                    LatLng latLng = CoordConverter.toBd09(
                            Double.parseDouble(roomPoint.wgsLatitude),
                            Double.parseDouble(roomPoint.wgsLongitude),
                            0);
                    NumberFormat nf = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                    rvalue[0] = nf.format(latLng.latitude);
                    rvalue[1] = nf.format(latLng.longitude);
                }
                break;
        }
        return rvalue;
    }

    /**
     * 获取点在指定列标题下的数据，写入excel
     */
    public static String getPointData(String title, long roomId, RoomPoint value){
        // The value is looked up through data by column title, so each extra column follows its
        // header title rather than a position.
        return data.getExportPointExtra(roomId, title, value);
    }

    /**
     * Writes one row per line, starting at row 1. Width falls back to 5.0, and color to the text
     * "0xFF0000FF". On import that text fails Integer.parseInt and becomes the int 0xFF0000FF, so
     * a missing color round-trips to the same value. A time that can't be formatted leaves column
     * 5 empty.
     */
    private static void writePolylineRows(XSSFSheet lineSheet, List<SummaryRecord> linesummary) {
        DateFormat timeFormat = createExportDateFormat();
        for (int index = 0; index < linesummary.size(); index++) {
            Row row = lineSheet.createRow(index + 1);
            SummaryRecord line = linesummary.get(index);
            row.createCell(0).setCellValue(line.url);
            row.createCell(1).setCellValue(line.title);
            row.createCell(2).setCellValue(line.position != null ? line.position : 5.0);
            if (line.code != null) {
                row.createCell(3).setCellValue(line.code);
            } else {
                row.createCell(3).setCellValue("0xFF0000FF");
            }
            row.createCell(4).setCellValue(line.host);
            try {
                row.createCell(5).setCellValue(timeFormat.format(line.occurredDate));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the line-sheet layout with a fill color added at column 4. That cell stays empty when
     * unset, and the importer then applies its own fill default.
     */
    private static void writePolygonRows(XSSFSheet polygonSheet, List<ExtendedRecord> polygonSummary) {
        DateFormat timeFormat = createExportDateFormat();
        for (int index = 0; index < polygonSummary.size(); index++) {
            Row row = polygonSheet.createRow(index + 1);
            ExtendedRecord polygon = polygonSummary.get(index);
            row.createCell(0).setCellValue(polygon.label);
            row.createCell(1).setCellValue(polygon.kind);
            row.createCell(2).setCellValue(polygon.step != null ? polygon.step : 5.0);
            if (polygon.quantity != null) {
                row.createCell(3).setCellValue(polygon.quantity);
            } else {
                row.createCell(3).setCellValue("0xFF0000FF");
            }
            if (polygon.index != null){
                row.createCell(4).setCellValue(polygon.index);
            }
            row.createCell(5).setCellValue(polygon.comment);
            try {
                row.createCell(6).setCellValue(timeFormat.format(polygon.date));
            } catch (Exception e) {
                Log.d("ss", e.getMessage() == null ? "writePolygonRows" : e.getMessage());
            }
        }
    }

    /**
     * Copies the photos of each point in list order; the first IOException stops the loop and
     * propagates.
     */
    private static void copyPointPictures(List<RoomPoint> roomFilePoint, File directory) throws IOException {
        for (RoomPoint point : roomFilePoint) {
            copyPointPictures(point, directory);
        }
    }

    /**
     * Points without an id are skipped, because photo paths are looked up by id. A point's folder
     * is created only when the first existing source file is found, so a point whose listed files
     * are all missing leaves no empty folder. The .pointname file is written once, when that
     * folder is created.
     */
    private static void copyPointPictures(RoomPoint point, File directory) throws IOException {
        if (point == null || point.id == null) {
            return;
        }
        List<String> picturePaths = data.getPointPicturePaths(point.id);
        if (picturePaths.isEmpty()) {
            return;
        }
        File targetFolder = null;
        for (String path : picturePaths) {
            File source = new File(path);
            if (!source.exists() || !source.isFile()) {
                continue;
            }
            if (targetFolder == null) {
                targetFolder = ensureDirectory(new File(directory, buildSafePhotoDirName(point)), "照片目录创建失败");
                writePointNameFile(targetFolder, point);
            }
            File target = buildUniquePhotoTarget(targetFolder, source.getName());
            copyFileOrThrow(source, target);
        }
    }

    /**
     * The folder name is the sanitized point name plus "_" and the id, so name "A/B" with id 12
     * gives "A_B_12", and points with equal names get separate folders. An empty sanitized name
     * falls back to the id alone, or to "point" when there is no id.
     */
    private static String buildSafePhotoDirName(RoomPoint point) {
        String name = point == null ? "" : point.name;
        String safe = sanitizeFileComponent(name);
        String suffix = (point != null && point.id != null) ? "_" + point.id : "";
        if (safe.isEmpty()) {
            return point != null && point.id != null ? String.valueOf(point.id) : "point";
        }
        return safe + (suffix.isEmpty() ? "" : suffix);
    }

    /**
     * Stores the unaltered point name beside the photos, since the folder name is sanitized and
     * suffixed. A write failure is logged and copying continues.
     */
    private static void writePointNameFile(File directory, RoomPoint point) {
        if (point == null || point.name == null) {
            return;
        }
        File nameFile = new File(directory, ".pointname");
        try {
            Writer writer = new FileWriter(nameFile);
            writer.write(point.name);
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, "写入点名文件失败: " + directory.getAbsolutePath(), e);
        }
    }

    /**
     * Picks a name that doesn't exist yet by adding _1, _2 and so on before the extension: with
     * img.jpg and img_1.jpg present it returns img_2.jpg. Only the last dot splits off the
     * extension, so "a.tar.gz" gives base "a.tar" and extension ".gz".
     */
    private static File buildUniquePhotoTarget(File directory, String originalName) {
        String cleanName = sanitizeFileComponent(originalName);
        if (cleanName.isEmpty()) {
            cleanName = "photo";
        }
        String base = cleanName;
        String ext = "";
        int dotIndex = cleanName.lastIndexOf('.');
        if (dotIndex > 0) {
            base = cleanName.substring(0, dotIndex);
            ext = cleanName.substring(dotIndex);
        }
        File candidate = new File(directory, cleanName);
        int counter = 1;
        while (candidate.exists()) {
            candidate = new File(directory, base + "_" + counter + ext);
            counter++;
        }
        return candidate;
    }

    /**
     * Does nothing for a missing file or id, and passes 120.0 as the fallback central meridian.
     */
    public static void save(int type, int scale, String path, RoomFile roomFile) {
        if (roomFile != null && roomFile.id != null) {
            save(type, scale, path, roomFile.id, 120.0);
        }
    }

    /**
     * 从excel导入点、线、面到数据库
     * @param type 坐标类型
     * @param path 文件路径
     * @param roomFileId 所在文件
     * @param defaultCm 无法由坐标推算带号时使用的中央经线
     */
    public static void save(int type, int scale, String path, long roomFileId, double defaultCm) {
        // titles is used only to decide whether the header's extra columns should become the
        // room's fields, and it is refreshed after they do.
        ArrayList<String> titles = new ArrayList<>(data.getImportSheetTitles(roomFileId));
        // 表头行中第 8 列起的附加字段名
        ArrayList<String> fileHeaders = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();

        // Opens the file read-only (third argument true) with no password. Any exception,
        // including a malformed file, is logged and ends the import. Points already passed to
        // createRoomPointData are not undone here, and the line and polygon sheets are then not
        // read.
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            int sheetCount = workbook.getNumberOfSheets();
            Sheet firstSheet = workbook.getSheetAt(0);
            int lastRow = firstSheet.getLastRowNum() + 1;

            // 中央经线，推算出带号后供后续各行沿用
            double[] cmRef = {defaultCm};

            // Every row of the first sheet is examined, and the header row is recognised by its
            // content rather than its position. The single-element cmRef lets tryOrder carry a
            // central meridian derived from one planar row on to later rows that lack a zone.
            for (int rowIndex = 0; rowIndex < lastRow; rowIndex++) {
                Row excelRow = firstSheet.getRow(rowIndex);
                if (excelRow == null) continue;
                // This is the count of cells that exist in the row, used as the column bound. Rows
                // with fewer than three can't hold a name and both coordinates.
                int lastColumn = excelRow.getPhysicalNumberOfCells();
                if (lastColumn < 3) continue;

                Cell cellName = excelRow.getCell(0);
                Cell cellLat = excelRow.getCell(1);
                Cell cellLon = excelRow.getCell(2);
                if (cellLat == null || cellLon == null) continue;

                String latStr = formatter.formatCellValue(cellLat).trim();
                String lonStr = formatter.formatCellValue(cellLon).trim();
                // A header row carries the header label in the latitude column. Its columns from 7
                // on are collected into fileHeaders in order, and extra cell values are later
                // paired with them by position.
                if (latStr.equals("纬度")) {
                    for (int headerIndex = 7; headerIndex < lastColumn; headerIndex++) {
                        if (excelRow.getCell(headerIndex) != null) {
                            String column = formatter.formatCellValue(excelRow.getCell(headerIndex)).trim();
                            fileHeaders.add(column);
                        }
                    }
                    // Only a room that still has just the seven fixed titles takes the file's
                    // extra headers as its fields; a room that already has fields keeps them.
                    if (titles.size() == 7) {
                        data.updateImportFileFields(roomFileId, fileHeaders);
                        titles.clear();
                        titles.addAll(data.getImportSheetTitles(roomFileId));
                    }
                    continue;
                }

                // Both strings are first parsed as plain numbers; a failure in either sets both to
                // NaN.
                double nLat, nLon;
                try {
                    nLat = Double.parseDouble(latStr);
                    nLon = Double.parseDouble(lonStr);
                } catch (NumberFormatException ignored) {
                    nLat = Double.NaN;
                    nLon = Double.NaN;
                }

                Double latValue = nLat;
                Double lonValue = nLon;
                // Text that isn't a plain number, and any pair with both values within ±180, is
                // passed through parseCoordinate. A numeric pair with either value beyond 180 is
                // kept as raw planar numbers. For example, "39.9" and "116.4" are reparsed, while
                // 3456789.1 and 39512345.6 stay as they are.
                if (Double.isNaN(nLat) || Double.isNaN(nLon) || (Math.abs(nLat) <= 180 && Math.abs(nLon) <= 180)) {
                    latValue = CoordinateConverter.INSTANCE.parseCoordinate(latStr);
                    lonValue = CoordinateConverter.INSTANCE.parseCoordinate(lonStr);
                }

                // Rows whose coordinates can't be read are skipped without error.
                if (latValue == null || lonValue == null) continue;

                PointRecord pointRecord = new PointRecord();
                pointRecord.show = true;

                if (lastColumn >= 4 && excelRow.getCell(3) != null) {
                    pointRecord.describe = formatter.formatCellValue(excelRow.getCell(3));
                }
                // A marker id that isn't an integer becomes 1; a missing cell leaves the record's
                // default.
                if (lastColumn >= 5 && excelRow.getCell(4) != null) {
                    try {
                        pointRecord.markerId = Integer.parseInt(formatter.formatCellValue(excelRow.getCell(4)));
                    } catch (NumberFormatException e) {
                        pointRecord.markerId = 1;
                    }
                }
                if (lastColumn >= 6 && excelRow.getCell(5) != null) {
                    pointRecord.address = formatter.formatCellValue(excelRow.getCell(5));
                }

                // An unparseable time becomes the current time; a missing cell leaves createTime
                // unset.
                if (lastColumn >= 7 && excelRow.getCell(6) != null) {
                    DateFormat sdf = createExportDateFormat();
                    try {
                        pointRecord.createTime = sdf.parse(formatter.formatCellValue(excelRow.getCell(6)));
                    } catch (ParseException e) {
                        pointRecord.createTime = new Date();
                        Log.e(TAG, "解析点创建时间失败", e);
                    }
                }

                // Each value is passed with its offset from column 7 together with fileHeaders, so
                // column 9 is passed as index 2. This keeps the values aligned with the header
                // names collected from the header row.
                for (int extraIndex = 7; extraIndex < lastColumn; extraIndex++) {
                    Cell cell = excelRow.getCell(extraIndex);
                    if (cell != null) {
                        String cellValue = formatter.formatCellValue(cell);
                        data.setImportPointExtra(roomFileId, pointRecord, extraIndex - 7, fileHeaders, cellValue);
                    }
                }

                pointRecord.name = cellName != null ? formatter.formatCellValue(cellName).trim() : "";
                // latitude and longitude keep the values as read, formatted; the wgs fields below
                // hold the converted ones.
                pointRecord.latitude = CoordinateConverter.INSTANCE.formatCoordinate(latValue);
                pointRecord.longitude = CoordinateConverter.INSTANCE.formatCoordinate(lonValue);

                LatLng baseLatLng;
                // A magnitude above 180 can't be degrees, so the pair is treated as planar and
                // projected back to latitude and longitude first.
                if (Math.abs(latValue) > 180 || Math.abs(lonValue) > 180) {
                    baseLatLng = resolvePlanarToLatLng(latValue, lonValue, cmRef);
                } else {
                    baseLatLng = new LatLng(latValue, lonValue);
                }

                // Converts from the coordinate type of the sheet to WGS84 and stores the result
                // with seven decimals and a dot separator.
                LatLng convertedPoint = CoordConverter.toWgs84(baseLatLng.latitude, baseLatLng.longitude, type);
                NumberFormat numberFormat = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
                pointRecord.wgsLatitude = numberFormat.format(convertedPoint.latitude);
                pointRecord.wgsLongitude = numberFormat.format(convertedPoint.longitude);

                data.createRoomPointData(roomFileId, pointRecord);
            }

            // The line and polygon sheets are read only after all point rows, inside the same try,
            // so an exception on the point sheet skips them.
            importLineAndPolygonSheets(workbook, sheetCount, roomFileId, formatter);
        } catch (Exception exception) {
            Log.e(TAG, "导入 Excel 失败", exception);
        }
    }

    /**
     * 按整数部分位数判断平面坐标的顺序，无法判断时两种顺序都尝试
     */
    private static LatLng resolvePlanarToLatLng(double latValue, double lonValue, double[] cmRef) {
        // The digit counts of the two integer parts decide the order. Counts 7 and 8, as in
        // 3456789.1 and 39512345.6, keep the order; 8 and 7 are swapped. A second value with 7
        // digits also causes a swap, and 6 and 6 keep the order. Other combinations, such as 5 and
        // 6 digits, try both orders.
        int latDigits = String.valueOf((long) latValue).length();
        int lonDigits = String.valueOf((long) lonValue).length();

        if (latDigits != 7) {
            if (lonDigits == 7 || latDigits == 8) {
                double swapped = lonValue;
                lonValue = latValue;
                latValue = swapped;
            } else if (lonDigits != 8 && (latDigits != 6 || lonDigits != 6)) {
                // The pair as given is tried first and kept if it falls inside the LAT and LNG
                // bounds; otherwise the swapped order is returned without a further check.
                LatLng candidate = tryOrder(latValue, lonValue, cmRef);
                if (isValidLatLng(candidate.latitude, candidate.longitude)) {
                    return candidate;
                }
                return tryOrder(lonValue, latValue, cmRef);
            }
        }
        return tryOrder(latValue, lonValue, cmRef);
    }

    private static boolean isValidLatLng(double lat, double lng){
        return lat >= LAT_MIN && lat <= LAT_MAX
                && lng >= LNG_MIN && lng <= LNG_MAX;
    }

    /**
     * 坐标带有带号时推算中央经线（带号不大于 24 按 6 度带，否则按 3 度带），再做高斯投影反算
     */
    private static LatLng tryOrder(double est, double nst, double[] cmRef) {
        double cm;
        // When the second value has more than six integer digits, its millions part is the zone.
        // 39512345.6 gives zone 39, and cm 39 × 3 = 117; 20512345.6 gives zone 20, and cm (20 − 1)
        // × 6 + 3 = 117. The derived cm is stored in cmRef for later rows. A value of six digits
        // or fewer uses the last derived cm, or defaultCm if none has been derived yet.
        if (nst > 999999) {
            int zone = (int) (nst / 1000000);
            cm = (zone <= 24) ? ((zone - 1) * 6 + 3) : (zone * 3);
            cmRef[0] = cm;
        } else {
            cm = cmRef[0];
        }
        // inverseProject receives the first value, the full second value including any zone
        // digits, and cm; its result is read as latitude, then longitude.
        double[] ll = GaussKruger.inverseProject(est, nst, cm);
        return new LatLng(ll[0], ll[1]);
    }

    private static void importLineAndPolygonSheets(Workbook workbook,
                                                   int sheetCount,
                                                   long roomId,
                                                   DataFormatter formatter) {
        // Sheet 1 holds lines and sheet 2 polygons, matching the export order; a workbook with
        // only the point sheet skips both.
        if (sheetCount >= 2) {
            Sheet lineSheet = workbook.getSheetAt(1);
            int lineRows = lineSheet.getLastRowNum() + 1;
            for (int rowIndex = 0; rowIndex < lineRows; rowIndex++) {
                Row row = lineSheet.getRow(rowIndex);
                // Rows with fewer than six existing cells are skipped. The header row is
                // recognised by the width label in column 2.
                if (row == null || row.getPhysicalNumberOfCells() < 6) {
                    continue;
                }
                PolylineRecord lineRecord = new PolylineRecord();
                lineRecord.visible = true;
                Cell nameCell = row.getCell(0);
                Cell descCell = row.getCell(1);
                Cell widthCell = row.getCell(2);
                Cell colorCell = row.getCell(3);
                if (formatter.formatCellValue(widthCell).equals("线宽")) {
                    continue;
                }
                Cell typeCell = row.getCell(4);
                Cell timeCell = row.getCell(5);

                lineRecord.url = formatter.formatCellValue(nameCell);
                lineRecord.title = formatter.formatCellValue(descCell);
                lineRecord.host = formatter.formatCellValue(typeCell);
                // Widths must be whole numbers; any other text falls back to 5. An exported
                // default color, the text "0xFF0000FF", fails parseInt and becomes the same int,
                // so the default survives a round trip.
                try {
                    lineRecord.position = Integer.parseInt(formatter.formatCellValue(widthCell));
                } catch (NumberFormatException e) {
                    lineRecord.position = 5;
                }
                try {
                    lineRecord.code = Integer.parseInt(formatter.formatCellValue(colorCell));
                } catch (NumberFormatException e) {
                    lineRecord.code = 0xFF0000FF; // 蓝色
                }
                // An empty or missing time cell formats as "" and fails to parse, so the record
                // gets the current time.
                DateFormat sdf = createExportDateFormat();
                try {
                    lineRecord.occurredDate = sdf.parse(formatter.formatCellValue(timeCell));
                } catch (ParseException e) {
                    lineRecord.occurredDate = new Date();
                    Log.e(TAG, "解析线创建时间失败", e);
                }
                data.createPolyline(roomId, lineRecord);
            }
        }

        // Polygon rows follow the same rules, with a fill color in column 4 and the time in column
        // 6. Because the minimum is six existing cells, a row without its time cell is still
        // imported, with the current time.
        if (sheetCount >= 3) {
            Sheet polygonSheet = workbook.getSheetAt(2);
            int polygonRows = polygonSheet.getLastRowNum() + 1;
            for (int rowIndex = 0; rowIndex < polygonRows; rowIndex++) {
                Row row = polygonSheet.getRow(rowIndex);
                if (row == null || row.getPhysicalNumberOfCells() < 6) {
                    continue;
                }
                PolygonRecord polygonRecord = new PolygonRecord();
                polygonRecord.enabled = true;
                Cell nameCell = row.getCell(0);
                Cell descCell = row.getCell(1);
                Cell widthCell = row.getCell(2);
                Cell colorCell = row.getCell(3);
                if (formatter.formatCellValue(widthCell).equals("线宽")) {
                    continue;
                }
                Cell fillColorCell = row.getCell(4);
                Cell typeCell = row.getCell(5);
                Cell timeCell = row.getCell(6);

                polygonRecord.label = formatter.formatCellValue(nameCell);
                polygonRecord.kind = formatter.formatCellValue(descCell);
                polygonRecord.comment = formatter.formatCellValue(typeCell);
                try {
                    polygonRecord.step = Integer.parseInt(formatter.formatCellValue(widthCell));
                } catch (NumberFormatException e) {
                    polygonRecord.step = 5;
                }
                try {
                    polygonRecord.quantity = Integer.parseInt(formatter.formatCellValue(colorCell));
                } catch (NumberFormatException e) {
                    polygonRecord.quantity = 0xFF0000FF; // 蓝色
                }
                try {
                    polygonRecord.index = Integer.parseInt(formatter.formatCellValue(fillColorCell));
                } catch (NumberFormatException e) {
                    polygonRecord.index = 0x0F0000FF;
                }
                DateFormat sdf = createExportDateFormat();
                try {
                    polygonRecord.date = sdf.parse(formatter.formatCellValue(timeCell));
                } catch (ParseException e) {
                    polygonRecord.date = new Date();
                    Log.e(TAG, "解析面创建时间失败", e);
                }
                data.createPolygon(roomId, polygonRecord);
            }
        }
    }

    /**
     * Copies one point's photos into path, logging failures instead of throwing them.
     */
    public static void exportPicturte(RoomPoint roomPoint, String path){
        try {
            copyPointPictures(roomPoint, new File(path));
        } catch (IOException e) {
            Log.e(TAG, "导出照片失败", e);
        }
    }

    /**
     * Works like copyFileOrThrow but only logs failures, so a caller can't tell whether the copy
     * happened.
     */
    public static void copyFile(File sourcePath, File targetPath) {
        try {
            copyFileOrThrow(sourcePath, targetPath);
        } catch (IOException e) {
            Log.e(TAG, "复制单个文件操作出错", e);
        }
    }

    /**
     * Returns without copying for null arguments or a missing source. Otherwise it creates the
     * target's parent folders and overwrites an existing target. try-with-resources closes both
     * streams even when a read or write fails.
     */
    private static void copyFileOrThrow(File sourcePath, File targetPath) throws IOException {
        if (sourcePath == null || targetPath == null || !sourcePath.exists()) {
            return;
        }
        File parent = targetPath.getParentFile();
        if (parent != null && !parent.exists()) {
            boolean created = parent.mkdirs();
            if (!created && !parent.isDirectory()) {
                throw new IOException("照片目录创建失败");
            }
        }

        try (InputStream inputStream = new FileInputStream(sourcePath);
             FileOutputStream outputStream = new FileOutputStream(targetPath, false)) {
            byte[] buffer = new byte[COPY_BUFFER_SIZE];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        }
    }
}
