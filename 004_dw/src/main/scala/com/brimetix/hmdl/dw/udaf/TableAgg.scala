/*
 * Defines a Spark user-defined aggregate whose input, buffer and result schemas all come from the
 * one struct type passed to the constructor. Spark calls initialize once per buffer, update for
 * each input row, merge to combine partial buffers, and evaluate for the final value.
 */
package com.brimetix.hmdl.dw.udaf

import org.apache.spark.sql.Row
import org.apache.spark.sql.expressions.{MutableAggregationBuffer, UserDefinedAggregateFunction}
import org.apache.spark.sql.types.{DataType, DataTypes, StructType}

/**
 * The buffer and result reuse the input fields, so the aggregate keeps each input row's column
 * layout.
 */
class TableAgg(tableFieldsType: StructType) extends UserDefinedAggregateFunction{
  override def inputSchema: StructType = tableFieldsType

  override def bufferSchema: StructType = tableFieldsType

  /**
   * Builds a new struct from the same field list, so the result has the input's fields in the same
   * order.
   */
  override def dataType: DataType = DataTypes.createStructType(tableFieldsType.toList.toArray)

  /**
   * Tells Spark that equal inputs always give equal results.
   */
  override def deterministic: Boolean = true

  override def initialize(buffer: MutableAggregationBuffer): Unit = {
    tableFieldsType.zipWithIndex.foreach {
      case (_, _) =>
    }
    println()
  }

  override def update(buffer: MutableAggregationBuffer, input: Row): Unit = {
    println()
  }

  override def merge(buffer1: MutableAggregationBuffer, buffer2: Row): Unit = {
    println()
  }

  override def evaluate(buffer: Row): Any = {
    println()
  }


}
