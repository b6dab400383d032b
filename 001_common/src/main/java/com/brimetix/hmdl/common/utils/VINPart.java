/*
 * Names each VIN segment with a Chinese label and a start and end position, read through getters;
 * the ranges adjoin in declaration order, each end equalling the next constant's start.
 */
package com.brimetix.hmdl.common.utils;

public enum VINPart {
    country("生产国别代码",1,2),
    brand("生产厂代码",2,4),
    series("车身及底盘系列代码",4,5),
    category("车型种类代码",5,6),
    model("装配类型代码",6,7),
    body("车身类型代码",7,8),
    driver("发动机型号代码",8,9),
    check("VIN检验数代码",9,10),
    year("车型年款代码",10,11),
    supplier("总装工厂代码",11,12),
    /**
     * The widest range: end minus start is 18 - 12 = 6, against 1 for most other constants.
     */
    sequence("出厂顺序号代码",12,18);
    private String name;
    private final Integer index;
    private Integer end;


    VINPart(String name, Integer index, Integer end) {
        this.name = name;
        this.index = index;
        this.end = end;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }
}
