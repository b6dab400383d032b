/*
 * Base for mutable column builders: column_result starts as col(name), and toColumn returns its
 * latest value.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.model

import org.apache.spark.sql.{Column, functions}

abstract class BRIMETIXColumn(name: String) {
  //todo 列保存最后生成处理完成的列
  var column_result: Column = functions.col(name)

  def toColumn: Column = this.column_result

}
