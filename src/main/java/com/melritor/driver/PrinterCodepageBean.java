/*
 * Holds one code page entry: a numeric code, a display name and a charset name, all of which can
 * be changed through setters.
 */
package com.melritor.driver;

public class PrinterCodepageBean {

    /**
     * PrinterCodepageBean实体类
     */ 

    private int codeNum;        //code num
    private String showName;    //show name
    private String chartsetName;        //charset name

    public PrinterCodepageBean(int codeNum, String showName, String chartsetName) {
        this.codeNum = codeNum;
        this.showName = showName;
        this.chartsetName = chartsetName;
    }

    public int getCodeNum() {
        return codeNum;
    }

    public void setCodeNum(int codeNum) {
        this.codeNum = codeNum;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getChartsetName() {
        return chartsetName;
    }

    public void setChartsetName(String chartsetName) {
        this.chartsetName = chartsetName;
    }

    /**
     * Returns only the display name, so turning an entry into a string, for example when printing
     * the list, shows the name and not the code.
     */
    @Override
    public String toString() {
        return showName;
    }

}
