/*
 * Selects two derived columns from a small all-string DataFrame and prints them.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.samples

import com.brimetix.hmdl.normalization.flow.pipeline.sdk.{BRIMETIXNumberColumn, BRIMETIXStringColumn}
import com.brimetix.hmdl.normalization.research.Spark

object Example2 {
  def main(args: Array[String]): Unit = {
    val context = Spark.sqlContext

    import context.implicits._
    // The numbers are held as strings, so any numeric handling of test2 is left to
    // BRIMETIXNumberColumn.
    val seq = Seq(
      ("1", "2", "abc"),
      ("1.1", "1.51", "abcd")
    )
    val sample_df = seq.toDF("test1", "test2", "test3")

    // show(20, false) prints up to 20 rows without truncating cell text.
    sample_df select(
      BRIMETIXNumberColumn("test2").round(1).toColumn,
      BRIMETIXStringColumn("test3").endsWith("cd").toColumn
    ) show(20, false)
  }
}
