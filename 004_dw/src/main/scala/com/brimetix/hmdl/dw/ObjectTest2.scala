/*
 * Prints how many distinct vin values a Parquet dataset holds, read through the shared Spark
 * session.
 */
package com.brimetix.hmdl.dw

import com.brimetix.hmdl.common.Spark

/**
  * Test
  */
object ObjectTest20 {
  def main(args: Array[String]): Unit = {

    val s = Spark.session
    val data = s.sqlContext.read.parquet("chang_an_data_days2")
    println(data.dropDuplicates("vin").count())
  }
}
