/*
 * Checks that Test.mockEnSource turns parquet rows into a stream of enterprise JSON strings. The
 * test writes three rows under xdm in the working directory and runs the stream into the memory
 * table mock_en_source. It expects two strings, both for the first VIN, with veh_spd read as speed
 * and the SOC column as soc.
 */
package com.brimetix.hmdl

import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

class MockEnSourceTest {
  @Test
  def replaysTheParquetRowsAsEnterpriseJson(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    Seq(("LLXA2A407JA000336", 1607184000000L, 1200.0, 80), ("LLXA2A407JA000336", 1607184010000L, 1300.0, 79),
      ("LLXA2A304HA000256", 1607184000000L, 0.0, 50))
      .toDF("vin", "tsp_got_time", "veh_spd", "battery_state_remain_soc_pcnt")
      .withColumn("tsp_start_time", $"tsp_got_time").withColumn("tsp_stop_time", $"tsp_got_time")
      .write.mode("overwrite").parquet("xdm")

    val query = Test.mockEnSource(spark, "xdm").writeStream.format("memory").queryName("mock_en_source").start()
    try {
      val deadline = System.currentTimeMillis() + 30000
      // Polls the memory sink until two rows arrive or 30 s pass; the query is stopped either way.
      while (spark.table("mock_en_source").count() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(200)
    } finally query.stop()
    val values = spark.table("mock_en_source").as[String].collect().sorted
    assertEquals(2, values.length)
    assertTrue(values.forall(_.contains("\"vin\":\"LLXA2A407JA000336\"")))
    assertTrue(values(0).contains("\"speed\":1200.0"), values(0))
    assertTrue(values(0).contains("\"soc\":80"), values(0))
  }
}
