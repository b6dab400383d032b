/*
 * Runs Batch.convert and Batch.naEvent on vehicle frames the tests build and checks the rows they
 * leave in MySQL's na_event table; NaEvent.fromRow and NaEventMysqlSink.addEvent are checked on
 * their own. naEventRows first deletes the rows whose VIN starts with the test's prefix, so each
 * run counts only its own rows. The two table tests use separate prefixes.
 */
package com.brimetix.hmdl.adapters

import java.sql.{DriverManager, Statement}
import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.conf.MysqlConfiguration
import com.brimetix.hmdl.model.{NaEvent, NaEventSession}
import com.brimetix.hmdl.sink.NaEventMysqlSink
import com.brimetix.hmdl.util.JdbcConnectInfo
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.functions.lit
import org.apache.spark.streaming.Duration

import scala.collection.mutable.ArrayBuffer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BatchTest {
  /**
   * The 19 alarm columns every frame carries, named alm_common_ plus a code; the tests set one of
   * them to 1 on the rows meant to raise that alarm and the rest to 0.
   */
  private val alarms = Seq("temp_diff", "temp_high", "esd_high", "esd_low", "soc_low", "sc_high", "sc_low", "soc_high",
    "soc_hop", "esd_unmatch", "sc_consistency", "insulation", "dcdc_temp", "brk", "dcdc_st", "dmc_temp", "hvil_st",
    "dm_temp", "esd_charge_over").map("alm_common_" + _)

  @Test
  def everyAlarmSessionReachesNaEventTable(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    // Batch.main's own steps on a parquet the test writes (main's Windows path is no path on this machine).
    // 400 vehicles, one record each: 400 sessions over the 2 shuffle partitions (Batch coalesces to at most 3), more than 100 in each
    (1 to 400).map(i => (f"BATCH$i%012d", 1607184000000L, 2, 3, 1234.5, 121.4737, 31.2304, 80))
      .toDF("vin", "ts", "veh_st", "veh_chargest", "veh_odo", "loc_lon84", "loc_lat84", "veh_soc")
      .select($"*" +: alarms.map(lit(0).as(_)): _*)
      .write.mode("overwrite").parquet("gb_event_test")

    // Every vehicle gets temp_diff = 1, so each has exactly one alarm and one session: 400 rows,
    // all with event_code gb_001 and the vintype string passed to convert.
    naEventRows(spark, spark.read.parquet("gb_event_test").withColumn("alm_common_temp_diff", lit(1)), "BATCH") { (st, table) =>
      val rs = st.executeQuery(s"select count(*), min(event_code), min(vintype) from $table where vin like 'BATCH%'")
      rs.next()
      assertEquals(400, rs.getInt(1))
      assertEquals("gb_001", rs.getString(2))
      assertEquals("vintype", rs.getString(3))
    }
  }

  // Batch.naEvent on df into na_event, after deleting the rows of vins that start with prefix; check reads them
  private def naEventRows(spark: SparkSession, df: DataFrame, prefix: String)(check: (Statement, String) => Unit): Unit = {
    val mysql = new MysqlConfiguration
    val conn = DriverManager.getConnection(mysql.mysqlJdbcUrl, mysql.dataSourceUser, mysql.dataSourcePassword)
    try {
      conn.createStatement().executeUpdate(s"delete from ${mysql.na_event_table} where vin like '$prefix%'")
      // After the converted frame come the coalesce bound 3, the na_event and geohash JDBC
      // targets, and a two-hour Duration of 7,200,000 ms.
      Batch.naEvent(spark, Batch.convert(df, "vintype"), 3, Option(JdbcConnectInfo.naEventInfo),
        Option(JdbcConnectInfo.geoHashInfo), Option(Duration(2 * 60 * 60 * 1000)))
      check(conn.createStatement(), mysql.na_event_table)
    } finally conn.close()
  }

  @Test
  def aSessionKeepsItsCloseRow(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    // 20 vehicles with soc_low at 0, 10, 20 and 300 minutes: an open row and its close row share the REPLACE key
    val df = (for (i <- 1 to 20; m <- Seq(0L, 10L, 20L, 300L))
      yield (f"BSESS$i%012d", 1607184000000L + m * 60000, 2, 3, 1234.5, 121.4737, 31.2304, 15))
      .toDF("vin", "ts", "veh_st", "veh_chargest", "veh_odo", "loc_lon84", "loc_lat84", "veh_soc")
      .select($"*" +: alarms.map(a => lit(if (a == "alm_common_soc_low") 1 else 0).as(a)): _*)
    naEventRows(spark, df, "BSESS") { (st, table) =>
      // Alarms at 0, 10 and 20 minutes span 20 × 60000 = 1,200,000 ms. The record at 300 minutes
      // comes 280 minutes later, beyond the two-hour Duration. One such row with event_status 0 is
      // expected per vehicle, 20 in all.
      val rs = st.executeQuery(s"select count(*) from $table where vin like 'BSESS%' and event_status = 0 and duration = 1200000")
      rs.next()
      assertEquals(20, rs.getInt(1))
    }
  }

  @Test
  def naEventFromRowCopiesTheColumns(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    val e = NaEvent.fromRow(Seq(("V1#alm_common_soc_low", 1607184000000L, 80)).toDF("vin_event_name", "ts", "veh_soc").head)
    // veh_odo is absent from the row and comes back as -999999.0, the same value EnTripHBaseSink
    // writes for an unset start_soc.
    assertEquals(("V1#alm_common_soc_low", 1607184000000L, 80, -999999.0), (e.vin_event_name, e.ts, e.veh_soc, e.veh_odo))
  }

  @Test
  def concurrentTasksFormatTheirOwnTimes(): Unit = {
    // four tasks of one executor, each with its own session times, through the sink's shared formatter
    val ok = new java.util.concurrent.atomic.AtomicInteger
    val tasks = (1 to 4).map(i => new Thread(() => {
      // Thread i starts i × (1 day + 61 s) and ends i × (1 day + 1 h + 61 s) after the base time,
      // so no two threads share a formatted time.
      val u = NaEventSession("V#alm_common_soc_low", 1607184000000L + i * 86461000L, 1607184000000L + i * 90061000L,
        start_province = "", start_city = "", start_district = "")
      val f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
      val expected = Seq(f.format(new Date(u.eventStartTime)), f.format(new Date(u.eventEndTime)))
      val rows = new ArrayBuffer[Array[Any]]()
      (1 to 2000).foreach(_ => NaEventMysqlSink.addEvent(u, rows))
      // Fields 4 and 15 of each row are compared with the thread's own start and end strings. A
      // thread counts only if all 2000 rows match, so one row carrying another thread's time
      // leaves ok below 4.
      if (rows.forall(r => Seq(r(4), r(15)) == expected)) ok.incrementAndGet()
    }))
    tasks.foreach(_.start())
    tasks.foreach(_.join())
    assertEquals(4, ok.get)
  }
}
