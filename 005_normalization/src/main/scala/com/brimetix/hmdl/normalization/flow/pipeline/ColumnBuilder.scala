/*
 * Builds a pmod column over test1 and test2 with BRIMETIXNullColumn, then selects it beside test2
 * from a small three-row DataFrame and prints the rows.
 */
package com.brimetix.hmdl.normalization.flow.pipeline

import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.functions._
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.flow.pipeline.sdk.BRIMETIXNullColumn

object ColumnBuilder {
  def main(args: Array[String]): Unit = {
    val context: SQLContext = Spark.sqlContext
    import context.implicits._
    // col names test1 and test2 only by name, so they bind when select runs on the DataFrame
    // below.
    val column = new BRIMETIXNullColumn(
      "test1").pmod(col("test1"), col("test2")
    ).toColumn
    // Only the ("10","3") row holds two numeric strings; show prints up to 20 rows untruncated.
    Seq(("161122311.9221", "test"), ("1411223119.111", "test"),("10","3")).toDF("test1", "test2").select(column, col("test2")).show(20, truncate = false)
  }
}
