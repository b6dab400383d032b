/*
 * Builds Spark window expressions as a chainable column: each method overwrites the inherited
 * column_result with a ranking or offset expression and returns the same instance, so calls
 * compose fluently.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.functions

case class BRIMETIXWindowColumn(name: String) extends BRIMETIXColumn(name) {
  /**
   * rank, dense_rank, row_number and percent_rank ignore whatever column_result held, so anything
   * set earlier is lost, and Spark still needs an over window to evaluate them.
   */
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

  /**
   * lag and lead wrap the current column_result, so the column to shift must already be set; with
   * offset 1 each row reads the previous row's value, or null where none exists and no
   * defaultValue is given.
   */
  def lag(offset: Int): BRIMETIXWindowColumn = {
    this.column_result = functions.lag(this.column_result, offset)
    this
  }

  def lag(offset: Int, defaultValue: Any): BRIMETIXWindowColumn = {
    this.column_result = functions.lag(this.column_result, offset, defaultValue)
    this
  }

  def lead(offset: Int): BRIMETIXWindowColumn = {
    this.column_result = functions.lead(this.column_result, offset)
    this
  }

  def lead(offset: Int, defaultValue: Any): BRIMETIXWindowColumn = {
    this.column_result = functions.lead(this.column_result, offset, defaultValue)
    this
  }
}
