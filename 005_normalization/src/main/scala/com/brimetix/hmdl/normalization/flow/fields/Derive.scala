package com.brimetix.hmdl.normalization.flow.fields

import org.apache.spark.sql.DataFrame

/**
 * 字段新增
 *
 * @param converts 计算表达式 newName -> expr
 */
class Derive(converts: Map[String, String]) extends Fields {
  /**
   * Delegates to Convert, so deriving a name that already exists overwrites that column instead of
   * failing.
   */
  override def transform(dataFrame: DataFrame): DataFrame = new Convert(converts).transform(dataFrame)
}
