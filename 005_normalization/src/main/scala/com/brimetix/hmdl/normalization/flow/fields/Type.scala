/*
 * Rewrites each listed column through its TypeRange, which builds the new column from the field's
 * name and current data type.
 */
package com.brimetix.hmdl.normalization.flow.fields

import com.brimetix.hmdl.normalization.flow.model.TypeRange
import org.apache.spark.sql.DataFrame

/**
 * 类型转换
 *
 * @param typeRanges (字段->类型)
 */
class Type(typeRanges: Map[String, TypeRange]) extends Fields {
  override def transform(dataFrame: DataFrame): DataFrame = {
    typeRanges.foldLeft(dataFrame) {
      case (df, (fieldName, range)) =>
        // Throws NoSuchElementException if a listed field is missing; the type is read from the
        // current frame, after any earlier rewrites.
        val dataType = df.schema.find(_.name == fieldName).get.dataType
        df.withColumn(fieldName, range.toValid(fieldName, dataType))
    }

  }
}
