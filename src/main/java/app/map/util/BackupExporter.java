/*
 * Exports every stored room file as an Excel workbook and offers the result to a share chooser.
 * startBackup lists the files and, on an IO thread, exportAll writes one .xls per file into a
 * timestamped folder, zips that folder into a sibling .zip and deletes the folder. When a document
 * tree URI is given, the zip is copied there and wrapped in a File whose path is the content URI.
 * Back on the main thread the progress dialog is dismissed and startShareIntent chooses content or
 * FileProvider sharing from that path.
 */
package app.map.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.amap.api.maps.model.LatLng;
import com.zalronex.coordinatemap.Activity.data;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import geo.CoordConverter;

import app.circle.model.ExtendedRecord;
import app.circle.model.RoomFile;
import app.circle.model.RoomPoint;
import app.circle.model.SummaryRecord;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import androidx.documentfile.provider.DocumentFile;
import jxl.Workbook;

public class BackupExporter {
	private final Context context;
	/**
	 * Replaced by each startBackup call; its observer dismisses it on success and on error.
	 */
	private ProgressDialog progressDialog;

	
    public BackupExporter(Context context) {
        this.context = context;
    }



	/**
	 * Copies srcFile into the chosen document tree under name and throws IOException when the
	 * tree, the new document or its output stream is unavailable.
	 */
	private File writeToDocument(Uri targetUri, File srcFile, String name) throws IOException {
		DocumentFile doc = DocumentFile.fromTreeUri(context, targetUri);
		if (doc == null) {
			throw new IOException("系统目录无效，请重新选择");
		}

		 
		DocumentFile existing = doc.findFile(name);
		// Removing the old document first makes the new backup replace it rather than sit beside
		// it.
		if (existing != null) {
			existing.delete();
		}
		final DocumentFile backupFile = doc.createFile("application/zip", name);
		
		if (backupFile == null) {
			throw new IOException("无法在所选目录创建备份文件");
		}

		try (FileInputStream fis = new FileInputStream(srcFile);
			 OutputStream os = context.getContentResolver().openOutputStream(backupFile.getUri(), "w")) {

			if (os == null) {
				throw new IOException("无法写入所选目录");
			}

			byte[] buffer = new byte[8192];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		}

		
        return new File(backupFile.getUri().toString()){
            @Override
            public String getAbsolutePath() {
                return backupFile.getUri().toString();
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
    /**
     * Returns WGS-84 latitude and longitude text: the stored WGS values when present, else values
     * converted from the point's own coordinate strings and formatted with seven decimals and a US
     * decimal point, so 39.9 gives "39.9000000" in any locale.
     */
    private static String[] getCoordinateStrings(RoomPoint point) {
		String[] coords = new String[2];
		// Only wgsLatitude decides the branch. Non-numeric stored coordinates make parseDouble
		// throw, which fails the whole workbook through the catch in writeWorkbook.
		if (TextUtils.isEmpty(point.wgsLatitude)) {
			final LatLng ll = CoordConverter.toWgs84(Double.parseDouble(point.latitude),
					 Double.parseDouble(point.longitude), 2);
			final NumberFormat nf = new DecimalFormat("0.0000000", DecimalFormatSymbols.getInstance(Locale.US));
			coords[0] = nf.format(ll.latitude);
			coords[1] = nf.format(ll.longitude);
		} else {
			coords[0] = point.wgsLatitude;
			coords[1] = point.wgsLongitude;
		}
		return coords;
	}

	/**
	 * Writes one .xls named after the file's title into outputDir, with sheets for points, lines
	 * and polygons, each a header row followed by one row per item starting at row 1.
	 */
	private void writeWorkbook(RoomFile file, File outputDir) {


		String fileName = file.title;
		// Unnamed files get a per-second timestamp, with a numbered suffix when that workbook name
		// is already taken.
		if (fileName.isEmpty()) {
			final String baseName = "备份" + new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date());
			fileName = baseName;
			for (int n = 1; new File(outputDir.getAbsolutePath(), fileName + ".xls").exists(); n++) {
				fileName = baseName + "(" + n + ")";
			}
		}

		final File excelFile = new File(outputDir.getAbsolutePath(), fileName + ".xls");
		// A failed createNewFile is only printed; if createWorkbook then fails too, the method
		// returns quietly and the export goes on without this workbook.
		if (!excelFile.exists()) {
			try {
				excelFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A file with no id looks its items up under id 0.
		final long roomId = file.id == null ? 0 : file.id;
        final List<RoomPoint> points = data.getRoomFilePointItems(roomId);
        final List<SummaryRecord> polylines = data.getRoomFilePolylineItems(roomId);
        final List<ExtendedRecord> polygons = data.getRoomFilePolygonItems(roomId);
		
		final WritableWorkbook wb;
		try {
			wb = Workbook.createWorkbook(excelFile);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		final WritableSheet allPoint = wb.createSheet("点", 0);
		final WritableSheet allLine = wb.createSheet("线", 1);
		final WritableSheet allFace = wb.createSheet("面", 2);
			try {

			// 点标题行
			int col = 0;
			allPoint.addCell(new Label(col++, 0, "名称"));
			allPoint.addCell(new Label(col++, 0, "纬度"));
			allPoint.addCell(new Label(col++, 0, "经度"));
			allPoint.addCell(new Label(col++, 0, "描述"));
			allPoint.addCell(new Label(col++, 0, "点类别"));
			allPoint.addCell(new Label(col++, 0, "地址"));
			allPoint.addCell(new Label(col++, 0, "创建时间"));

			// 线标题行
			col = 0;
			allLine.addCell(new Label(col++, 0, "名称"));
			allLine.addCell(new Label(col++, 0, "描述"));
			allLine.addCell(new Label(col++, 0, "线宽"));
			allLine.addCell(new Label(col++, 0, "线段颜色"));
			allLine.addCell(new Label(col++, 0, "线段"));
			allLine.addCell(new Label(col++, 0, "创建时间"));
			//面标题行
			col = 0;
			allFace.addCell(new Label(col++, 0, "名称"));
			allFace.addCell(new Label(col++, 0, "描述"));
			allFace.addCell(new Label(col++, 0, "线宽"));
			allFace.addCell(new Label(col++, 0, "线段颜色"));
			allFace.addCell(new Label(col++, 0, "填充颜色"));
			allFace.addCell(new Label(col++, 0, "面"));
			allFace.addCell(new Label(col++, 0, "创建时间"));

			//点类

			int row = 0;
			// Label takes column, then row. row advances with i, so points.get(row++) is the
			// same point as p.
			for (int i = 0; i < points.size(); i++) {
				RoomPoint p = points.get(i);col = 0;
				allPoint.addCell(new Label(col++, i + 1, p.name));

				final String[] coords = getCoordinateStrings(points.get(row++));

				allPoint.addCell(new Label(col++, i + 1, coords[0]));
				allPoint.addCell(new Label(col++, i + 1, coords[1]));
				allPoint.addCell(new Label(col++, i + 1, p.describe));
                allPoint.addCell(new Label(col++, i + 1, String.valueOf(p.markerId)));
				allPoint.addCell(new Label(col++, i + 1, p.address));
				final DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());

				// A date that cannot be formatted leaves the last cell empty and keeps the row.
				try {
					allPoint.addCell(new Label(col++, i + 1, df.format(p.createTime)));
				} catch (Exception ignored) {
				}
			}
			//线类

			for (int i = 0; i < polylines.size(); i++) {
				SummaryRecord p = polylines.get(i);col = 0;
				// The header's six columns are filled from url, title, position (5 when null),
				// code (defaultColor when null), host and occurredDate.
				allLine.addCell(new Label(col++, i+1, p.url));
				allLine.addCell(new Label(col++, i+1, p.title));
				allLine.addCell(new Label(col++, i+1,
						String.valueOf(p.position != null ? p.position : 5)));
				final String defaultColor = "0xFF0000FF";
				allLine.addCell(new Label(col++, i+1,
						String.valueOf(p.code != null ? p.code : defaultColor)));
				allLine.addCell(new Label(col++, i + 1, p.host));
				final DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());

				try {
					allLine.addCell(new Label(col++, i + 1, df.format(p.occurredDate)));
				} catch (Exception ignored) {
				}
			}

			//面类

			for (int i = 0; i < polygons.size(); i++) {
				ExtendedRecord p = polygons.get(i);col = 0;
				// Polygon columns take label, kind, step (5 when null), quantity (defaultColor
				// when null), index, comment and date.
				allFace.addCell(new Label(col++, i + 1, p.label));
				allFace.addCell(new Label(col++, i + 1, p.kind));
				allFace.addCell(new Label(col++, i + 1,
						String.valueOf(p.step != null ? p.step : 5)));
				final String defaultColor = "0xFF0000FF";
				allFace.addCell(new Label(col++, i + 1,
						String.valueOf(p.quantity != null ? p.quantity : defaultColor)));
				// 填充颜色列为空时也占位，后续列位置不变
				if (p.index != null) {
					allFace.addCell(new Label(col, i + 1, String.valueOf(p.index)));
				}
				col++;
				allFace.addCell(new Label(col++, i + 1, p.comment));
				final DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault());

				try {
					allFace.addCell(new Label(col++, i + 1, df.format(p.date)));
				} catch (Exception ignored) {
				}
			}
			// On any failure the workbook is closed and the error is passed on, so the export fails.
			wb.write();
			wb.close();
			} catch (final Exception e) {
			try {
				// A failure while closing is ignored, so the RuntimeException carries the original
				// cause.
				wb.close();
			} catch (Exception ignored) {
			}
			throw new RuntimeException(e);
			}

	}


	
	/**
	 * The finally block deletes outDir even when a workbook fails; e.g. folder base/X is zipped to
	 * base/X.zip, which is returned as is or copied into the tree as docName.zip.
	 */
	private File exportAll(List<RoomFile> files, File outDir, Uri targetDocUri, String docName) 
	throws IOException {
		final File zipFile = new File(outDir.getAbsolutePath() + ".zip");
		try {
			for (final RoomFile f : files) {
				writeWorkbook(f, outDir);
			}
			FileUtils.zip(outDir.getAbsolutePath(), zipFile.getAbsolutePath());
		} finally {
			FileUtils.delete(outDir.getAbsolutePath());
		}
		return targetDocUri != null ? writeToDocument(targetDocUri, zipFile, docName + ".zip") : zipFile;
	}

	/**
	 * Content URIs are shared with a read grant; disk files go through the app's FileProvider,
	 * whose authority is the package name plus ".fileprovider".
	 */
	private void startShareIntent(File file) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		if (file.getAbsolutePath().startsWith("content://")) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(file.getAbsolutePath()));
		} else {
			final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			// NEW_TASK lets the chooser start when context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.setType("application/zip");
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * docMainDir may be null, in which case the zip stays beside the working folder under
	 * data.BASE_PATH.
	 */
	public void startBackup(Uri docMainDir) {
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

		// The same per-second name is used for the working folder and for the zip document.
		final String name = "备份" + new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault()).format(new Date());
		final File destDir = new File(data.BASE_PATH, name);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// The file list is read on the calling thread, before the background work starts.
		final List<RoomFile> files = data.getAllRoomFiles();
		// fromCallable emits exactly one File. An error dismisses the dialog and says the backup
		// failed.
		Observable.fromCallable(() -> 
				exportAll(files, destDir, docMainDir, name))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<File>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(File zipFile) {
						showResult(zipFile);
					}

					@Override
					public void onError(Throwable e) {
						// Dismissal happens here and in showResult only, since onComplete does
						// nothing.
						progressDialog.dismiss();
						Toast.makeText(context, "备份失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {

					}

					public void showResult(File zipFile) {
						progressDialog.dismiss();
						startShareIntent(zipFile);
					}
				});
	}

}
