/*
 * Stand-in for SmartTable (com.bin.david.form): a small working table view that draws the rows of
 * a list of @SmartTable beans, one column per @SmartColumn field.
 */
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.List;

/** The rows and columns a table shows. */
public class PageTableData<T> {
    private final String tableName;
    private final List<T> t;
    private final List<Column> columns;

    public PageTableData(String tableName, List<T> t, List<Column> columns) {
        this.tableName = tableName;
        this.t = t;
        this.columns = columns;
    }

    public String getTableName() {
        return tableName;
    }

    public List<T> getT() {
        return t;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public int getLineSize() {
        return t.size();
    }

    public List<T> copyRows() {
        return new ArrayList<>(t);
    }
}
