/*
 * Wraps a Spark column expression, starting from the column given by name, and builds boolean
 * conditions by chaining calls. Each method except bitwiseNOT replaces the inherited column_result
 * with a new expression and returns the same object, so a chain mutates one instance and earlier
 * expressions are lost. bitwiseNOT returns a new number column instead. Call toColumn to get the
 * final expression.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.{Column, functions}

case class BRIMETIXBooleanColumn(name:String) extends BRIMETIXColumn(name){
  /**
   * Returns a separate number column and leaves this one unchanged; Spark's bitwiseNOT expects an
   * integral input, so the boolean is taken as 1 or 0 and true gives -2, false -1.
   */
  def bitwiseNOT: BRIMETIXNumberColumn= {
    val col = functions.bitwiseNOT(column_result.cast("int"))
    val numberColumn = new BRIMETIXNumberColumn(name)
    // The new column first points at col(name), so overwriting column_result makes it carry the
    // computed expression.
    numberColumn.column_result = col
    numberColumn
  }

  def isnull:BRIMETIXBooleanColumn = {
    column_result = functions.isnull(column_result)
    this
  }
  def isnan:BRIMETIXBooleanColumn = {
    column_result = functions.isnan(column_result)
    this
  }
  def not:BRIMETIXBooleanColumn = {
    column_result = functions.not(column_result)
    this
  }
  def when(value:Any):BRIMETIXBooleanColumn = {
    // Builds a CASE WHEN from this condition and value; rows where the condition fails give null.
    column_result = functions.when(column_result,value)
    this
  }

  def lit:BRIMETIXBooleanColumn = {
    column_result = functions.lit(column_result)
    this
  }
  def like(literal:String):BRIMETIXBooleanColumn = {
    column_result = column_result.like(literal)
    this
  }

  /**
   * Takes a raw Column, so another wrapper must be passed in through toColumn.
   */
  def and(other:Column):BRIMETIXBooleanColumn = {
    column_result = column_result.and(other)
    this
  }

  def or(other:Column):BRIMETIXBooleanColumn = {
    column_result = column_result.or(other)
    this
  }

  def equalTo(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.equalTo(other)
    this
  }

  def notEqual(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.notEqual(other)
    this
  }

  def gt(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.gt(other)
    this
  }

  def lt(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.lt(other)
    this
  }

  def leq(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.leq(other)
    this
  }

  def geq(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.geq(other)
    this
  }

  /**
   * Unlike equalTo, null compared with null gives true and null with a value gives false, never
   * null.
   */
  def eqNullSafe(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.eqNullSafe(other)
    this
  }

  def contains(other:Any):BRIMETIXBooleanColumn = {
    column_result = column_result.contains(other)
    this

  }

  def between(lowerBound: Any, upperBound: Any):BRIMETIXBooleanColumn =
  {
    // Both bounds are inclusive: 5 between 1 and 5 is true.
    column_result = column_result.between(lowerBound, upperBound)
    this
  }

  def isNotNull():BRIMETIXBooleanColumn = {
    column_result = column_result.isNotNull
    this
  }

}
