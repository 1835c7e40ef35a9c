package excel;

/**
 * Stands in for jxl's text cell (jxl.write.Label: column, row, text), written over Apache POI.
 */
public class ExcelCell {
    final int column;
    final int row;
    final String text;

    public ExcelCell(int column, int row, String text) {
        this.column = column;
        this.row = row;
        this.text = text;
    }
}
