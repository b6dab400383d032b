/*
 * Renames DataFrame columns from old names to new names.
 */
package com.brimetix.hmdl.normalization.flow.fields

import org.apache.spark.sql.DataFrame

/**
 * 字段映射
 *
 * @param mapping 计算表达式 oldName -> newName
 */
class Mapping(mapping: Map[String, String]) extends Fields {
  override def transform(dataFrame: DataFrame): DataFrame = {
    // Renames apply one after another, and Spark skips a source name that does not exist.
    mapping.foldLeft(dataFrame) {
      case (df, (from, to)) => df.withColumnRenamed(from, to)
    }
  }

}
