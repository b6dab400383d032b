/*
 * Replaces or adds columns built from SQL expression strings and keeps every other existing column
 * as it is.
 */
package com.brimetix.hmdl.normalization.flow.fields

import org.apache.spark.sql.{DataFrame, functions}

/**
 * 字段替换
 *
 * @param converts 计算表达式 newName -> expr
 */
class Convert(converts: Map[String, String]) extends Fields {

  override def transform(dataFrame: DataFrame): DataFrame = {
    // Computed columns come first, then the untouched columns in schema order; a column whose name
    // is a key is replaced by its expression.
    val columnsAll = converts
      .map {
        // For example, ("t", "a + 1") yields column t computed as a + 1.
        case (newName, expr) => functions.expr(expr + " as " + newName)
      } ++ dataFrame.schema.fieldNames.filterNot(
      colName => converts.keySet.contains(colName)
    ).map(
      colName => functions.col(colName)
    )
    dataFrame.select(columnsAll.toList: _*)
  }
}
