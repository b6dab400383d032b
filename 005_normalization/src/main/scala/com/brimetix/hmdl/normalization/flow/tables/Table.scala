package com.brimetix.hmdl.normalization.flow.tables

import org.apache.spark.sql.{Dataset, Row}

/**
 * Base class of the tables that transform the data of a source.
 *
 * @param options properties
 */
abstract class Table(options: Map[String, String] = Map.empty) {
  /**
   * Each subclass supplies its own transformation of a source's rows.
   */
  def transform(dataFrame: Dataset[Row]): Dataset[Row]
}
