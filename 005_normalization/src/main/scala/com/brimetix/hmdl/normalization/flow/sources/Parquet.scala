/*
 * Reads the Parquet data named by the file_id option into a DataFrame; no other option is passed
 * to the reader.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql
import sql._

class Parquet(options: Map[String, String] = Map.empty) extends Source {
  override def toParquet(limitRecords: Long): DataFrame = {
    val _options = utilsOptions(options).path2FileDefault
    Spark.session.sqlContext.read.parquet(_options(SourceOutputOption.file_id))
  }
}
