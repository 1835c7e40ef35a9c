package excel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for jxl's writable workbook (jxl.write.WritableWorkbook): an .xls file written over
 * Apache POI's HSSF.
 */
public class Workbook2 {
    private final HSSFWorkbook workbook = new HSSFWorkbook();
    private final File file;

    public Workbook2(File file) {
        this.file = file;
    }

    /** Adds a sheet at the given position, as jxl's createSheet(name, index) does. */
    public Sheet2 createSheet(String name, int index) {
        Sheet2 sheet = new Sheet2(workbook.createSheet(name));
        workbook.setSheetOrder(name, Math.min(index, workbook.getNumberOfSheets() - 1));
        return sheet;
    }

    public void write() throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
    }

    public void close() throws IOException {
        workbook.close();
    }
}
