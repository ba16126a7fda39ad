package com.rt.printerlibrary.setting;

import com.rt.printerlibrary.bean.LableSizeBean;
import com.rt.printerlibrary.enumerate.PrintDirection;

/**
 * Stand-in for the printer maker's SDK, written from this app's callers: page settings. A receipt
 * command uses the alignment (0 left, 1 centre, 2 right); a label command uses the label size,
 * the gap between labels (mm) and the print direction.
 */
public class CommonSetting {
    private int align;
    private int labelGap;
    private PrintDirection printDirection;
    private LableSizeBean lableSizeBean;

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getLabelGap() {
        return labelGap;
    }

    public void setLabelGap(int labelGap) {
        this.labelGap = labelGap;
    }

    public PrintDirection getPrintDirection() {
        return printDirection;
    }

    public void setPrintDirection(PrintDirection printDirection) {
        this.printDirection = printDirection;
    }

    public LableSizeBean getLableSizeBean() {
        return lableSizeBean;
    }

    public void setLableSizeBean(LableSizeBean lableSizeBean) {
        this.lableSizeBean = lableSizeBean;
    }
}
