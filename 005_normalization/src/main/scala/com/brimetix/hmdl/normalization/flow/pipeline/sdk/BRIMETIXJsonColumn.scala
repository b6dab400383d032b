/*
 * Wraps Spark's JSON column functions so a named column can be transformed step by step. Each call
 * replaces the inherited mutable column_result with the Spark expression applied to it and returns
 * the same object, so calls chain in the order written. get_json_object and the literal-string
 * schema_of_json instead hand their expression to a new string-column wrapper.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import org.apache.spark.sql.{functions}
import org.apache.spark.sql.types.{DataType, StructType}

import java.util

case class BRIMETIXJsonColumn(name: String) extends BRIMETIXColumn(name = name) {

  /**
   * The from_json overloads differ only in schema type (StructType, DataType or string) and in
   * taking options as a Scala or java.util map. Each delegates to the matching Spark overload.
   */
  def from_json(schema: StructType, options: Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def from_json(schema: StructType, options: util.Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def from_json(schema: StructType): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema)
    this
  }

  def from_json(schema: DataType, options: Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def from_json(schema: DataType, options: util.Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def from_json(schema: DataType): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema= schema)
    this
  }

  def from_json(schema: String, options: util.Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def from_json(schema: String, options: Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.from_json(column_result, schema, options)
    this
  }

  def to_json: BRIMETIXJsonColumn = {
    column_result = functions.to_json(column_result)
    this
  }

  def to_json(options: util.Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.to_json(column_result, options)
    this
  }

  def to_json(options: Map[String, String]): BRIMETIXJsonColumn = {
    column_result = functions.to_json(column_result, options)
    this
  }

  // The extracted value is a string, so the result continues as a string column
  def get_json_object(path: String): BRIMETIXStringColumn = {
    // This wrapper's column_result is rewritten before being copied, so this object also ends up
    // holding the extracted string expression.
    column_result = functions.get_json_object(column_result, path)
    val stringColumn = new BRIMETIXStringColumn(this.name)
    stringColumn.column_result = this.column_result
    stringColumn
  }

  def schema_of_json: BRIMETIXJsonColumn = {
    column_result = functions.schema_of_json(column_result)
    this
  }

  def schema_of_json(json: String): BRIMETIXStringColumn = {
    // Reads no column_result. The schema is inferred from the literal json argument, which also
    // becomes the new wrapper's name.
    val col = functions.schema_of_json(json)
    val stringColumn = new BRIMETIXStringColumn(json)
    stringColumn.column_result = col
    stringColumn
  }

}
