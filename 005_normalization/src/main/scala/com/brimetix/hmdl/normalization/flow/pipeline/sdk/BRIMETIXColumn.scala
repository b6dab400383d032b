/*
 * Holds a mutable Spark expression, starting as the named column, that subclass methods rewrite in
 * place.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.functions.col
import org.apache.spark.sql.Column

abstract class BRIMETIXColumn(name:String){
  var column_result : Column = col(name)
  def update(col:Column):this.type = {
    this.column_result = col
    this
  }
  def toColumn(): Column = this.column_result
}
