/*
 * Plain holder for one column's code, name, count and a selection flag, each set and read through
 * accessors.
 */
package com.calberia.juxian.bean;

/**
 * 栏目（column_list.php 的一项）：columnCode 为栏目 id，columnName 为名称，num 为栏目下的条数；
 * isChecked 为栏目选择界面中的选中状态。由各界面逐项解析后填入。
 */
public class ColumnBean {

    private int columnCode;
    private String columnName;
    /**
     * A String rather than a number, so arithmetic or sorting by count needs parsing first.
     */
    private String num;
    /**
     * Parsed from nothing here; it starts false and changes only through setChecked.
     */
    private boolean isChecked;

    public int getColumnCode() {
        return columnCode;
    }

    public void setColumnCode(int columnCode) {
        this.columnCode = columnCode;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
