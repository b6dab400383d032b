/*
 * Loads a CSV file into a Spark DataFrame with column types inferred.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.DataFrame

class CSV(options: Map[String, String] = Map.empty) extends Source {
  override def toParquet(limitRecords: Long = 100): DataFrame = {
    // Because inferSchema is merged in last, it overrides any value the caller passes.
    val opts = utilsOptions(options ++ Map("inferSchema" -> "true")).path2FileDefault

    // The file key is removed from the reader options and used only as the csv path.
    Spark.sqlContext.read
      .options(opts - SourceOutputOption.file_id)
      .csv(opts(SourceOutputOption.file_id))
  }
}
