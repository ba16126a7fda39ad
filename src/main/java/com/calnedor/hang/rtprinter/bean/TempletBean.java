/*
 * Holds one template list entry: an image resource id, a type name and a suggested size string. It
 * has plain getters and setters and checks nothing.
 */
package com.calnedor.hang.rtprinter.bean;

/**
 * 模板列表中的一项：示例图片、模板名称和建议的纸张尺寸
 */
public class TempletBean {

    private int resId;
    private String type;
    private String suggestSize;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSuggestSize() {
        return suggestSize;
    }

    public void setSuggestSize(String suggestSize) {
        this.suggestSize = suggestSize;
    }
}
