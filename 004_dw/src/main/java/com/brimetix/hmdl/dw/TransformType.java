package com.brimetix.hmdl.dw;

/**
 * 转换类型: 数据源, 引用其他转换的转换, 输出
 */
public enum TransformType {
    source,
    transform_ref,
    sink
}
