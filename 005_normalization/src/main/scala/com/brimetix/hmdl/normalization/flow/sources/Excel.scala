/*
 * Loads an Excel file into a Spark DataFrame through the spark-excel data source, with file-id
 * options first resolved to local paths.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.DataFrame

class Excel (options: Map[String, String] = Map.empty) extends Source{

  /**
    * 读取Excel文件为DataFrame
 *
    * @param limitRecords 行数限制，此处未使用
    */
  override def toParquet(limitRecords: Long): DataFrame = {
    val sqlContext = Spark.sqlContext

    val reader = sqlContext.read.format("com.crealytics.spark.excel")

    // Colour columns are forced off even if the caller's options set them.
    val pathOptions =
      (options ++ Map("addColorColumns" -> "false"))
        .path2FileDefault

    reader
      .options(pathOptions)
      .load()

  }
}
