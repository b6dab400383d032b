/*
 * Narrows a DataFrame's columns by an include list or an exclude list.
 */
package com.brimetix.hmdl.normalization.flow.fields

import org.apache.spark.sql.{DataFrame, functions}

/**
 * 过滤字段
 *
 * @param includes 要保留的字段
 * @param excludes 要删除的字段
 */
class Filter(includes: List[String], excludes: List[String]) extends Fields {

  override def transform(dataFrame: DataFrame): DataFrame = {
    // When includes is non-empty, excludes are ignored; when both are empty, the input passes
    // through unchanged.
    if (includes.nonEmpty) {
      // The result's columns follow the order of includes.
      dataFrame.select(includes.map(colName => functions.col(colName)): _*)
    } else if (excludes.nonEmpty) {
      dataFrame.drop(excludes: _*)
    } else {
      dataFrame
    }
  }
}
