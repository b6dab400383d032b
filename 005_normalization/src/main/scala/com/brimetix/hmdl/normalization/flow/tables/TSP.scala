/*
 * Declares TSP, a Table whose options map, empty by default, goes to the Table constructor.
 */
package com.brimetix.hmdl.normalization.flow.tables

import org.apache.spark.sql.{Dataset, Row}

class TSP(options: Map[String, String] = Map.empty) extends Table(options) {

  override def transform(dataFrame: Dataset[Row]): Dataset[Row] = ???

}
