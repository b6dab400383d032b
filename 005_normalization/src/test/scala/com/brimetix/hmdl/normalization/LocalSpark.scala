package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.SparkSession

/**
 * The one local[2] session of the test JVM. Spark.session() takes it over and registers its SQL
 * functions on it; Spark.debug = false then selects the production (Linux) branches.
 */
object LocalSpark {
  lazy val session: SparkSession = {
    SparkSession.builder().master("local[2]")
      .config("spark.sql.shuffle.partitions", "2")
      .config("spark.ui.enabled", "false")
      .getOrCreate()
    Spark._session = None
    val s = Spark.session()
    Spark.debug = false
    s
  }
}
