package excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Stands in for jxl's writable sheet (jxl.write.WritableSheet), written over Apache POI.
 */
public class Sheet2 {
    private final Sheet sheet;

    Sheet2(Sheet sheet) {
        this.sheet = sheet;
    }

    public void addCell(ExcelCell cell) {
        Row row = sheet.getRow(cell.row);
        if (row == null) {
            row = sheet.createRow(cell.row);
        }
        row.createCell(cell.column).setCellValue(cell.text);
    }
}
