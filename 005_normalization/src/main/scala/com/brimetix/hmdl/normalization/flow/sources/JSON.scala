/*
 * Reads the JSON files named by the file_id option into a DataFrame with schema inference turned
 * on, and passes every other option to the reader.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql
import sql._

class JSON(options: Map[String, String] = Map.empty) extends Source {
  override def toParquet(limitRecords: Long = 100L): DataFrame = {
    val _options = utilsOptions(options ++ Map("inferSchema" → "true")).path2FileDefault
    // file_id is removed from the options so that only reader settings reach the reader.
    Spark.sqlContext.read.options(_options - SourceOutputOption.file_id).json(_options(SourceOutputOption.file_id))
  }
}
