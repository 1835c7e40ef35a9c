package xls;

import excel.Workbook2;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for jxl's jxl.Workbook.createWorkbook(File): a new .xls workbook written to the file.
 */
public class WorkbookFactory2 {
    public static Workbook2 createWorkbook(File file) throws IOException {
        return new Workbook2(file);
    }
}
