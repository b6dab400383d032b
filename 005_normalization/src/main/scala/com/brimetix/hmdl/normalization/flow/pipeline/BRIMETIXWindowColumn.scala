/*
 * Builds Spark window-function expressions on a named column by overwriting the inherited mutable
 * column_result and returning the same instance. Calls therefore chain, and each later call sees
 * the earlier result. The ranking calls drop the column entirely.
 */
package com.brimetix.hmdl.normalization.flow.pipeline

import com.brimetix.hmdl.normalization.flow.pipeline.model.BRIMETIXColumn
import org.apache.spark.sql.functions

//todo 列与Function块
case class BRIMETIXWindowColumn(name: String) extends BRIMETIXColumn(name) {

  def rank: BRIMETIXWindowColumn = {
    this.column_result = functions.rank()
    this
  }

  def dense_rank: BRIMETIXWindowColumn = {
    this.column_result = functions.dense_rank()
    this
  }

  def row_number: BRIMETIXWindowColumn = {
    this.column_result = functions.row_number()
    this
  }

  def percent_rank: BRIMETIXWindowColumn = {
    this.column_result = functions.percent_rank()
    this
  }

  def lag(offset: Int): BRIMETIXWindowColumn = {
    // Shifts whatever column_result holds now: lag(1) reads the previous row's value, which is
    // null at the start of the window.
    this.column_result = functions.lag(column_result, offset)
    this
  }

  def lag(offset: Int, defaultValue: Any): BRIMETIXWindowColumn = {
    this.column_result = functions.lag(column_result, offset, defaultValue)
    this
  }

  def lead(offset: Int): BRIMETIXWindowColumn = {
    this.column_result = functions.lead(column_result, offset)
    this
  }

  def lead(offset: Int, defaultValue: Any): BRIMETIXWindowColumn = {
    this.column_result = functions.lead(column_result, offset, defaultValue)
    this
  }


}
