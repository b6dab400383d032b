/*
 * Writes through the HBase sinks and reads cells back from the live tables, all under column
 * family d. The first two tests run EnNewDataSink as the foreach writer of a MemoryStream query.
 * One checks the source and latest-per-VIN cells; the other points the source table at a missing
 * name and expects the query to fail. The third calls EnTripHBaseSink and EnDataSink directly
 * through open, process and close.
 */
package com.brimetix.hmdl.sink

import com.brimetix.hmdl.conf.HbaseConfiguration
import com.brimetix.hmdl.model.{EnSourceData, EnTripData}
import com.typesafe.config.ConfigFactory
import org.apache.hadoop.hbase.client.{ConnectionFactory, Get}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.execution.streaming.MemoryStream
import org.apache.spark.sql.streaming.StreamingQueryException
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

// The save model (BranchKafka -m 企标数据保存): enterprise JSON records through EnNewDataSink into the HBase
// tables bin/services.sh starts and creates.
class EnNewDataSinkTest {
  @Test
  def savesEveryRecordAndTheLatestPerVin(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    // MemoryStream needs an implicit SQLContext, which this val supplies.
    implicit val context = spark.sqlContext
    import spark.implicits._
    val input = MemoryStream[String]
    input.addData(
      """{"vin":"SAVE0000000000001","ts":1607184000000,"soc":80,"BMS_b":"2","BMS_a":"1"}""",
      """{"vin":"SAVE0000000000001","ts":1607184010000,"soc":79,"BMS_b":"4","BMS_a":"3"}""")
    val query = input.toDF().writeStream.foreach(new EnNewDataSink).start()
    // Blocks until both records are written, rethrowing any failure of the query.
    query.processAllAvailable()
    query.stop()

    val hbaseConf = new HbaseConfiguration
    val conf = HBaseConfiguration.create
    conf.set("hbase.zookeeper.quorum", hbaseConf.hbaseUrl)
    val connection = ConnectionFactory.createConnection(conf)
    def cell(table: String, row: String, column: String) = Bytes.toString(connection.getTable(TableName.valueOf(table))
      .get(new Get(Bytes.toBytes(row))).getValue(Bytes.toBytes("d"), Bytes.toBytes(column)))
    try {
      // The row key is the VIN reversed, an underscore and ts; BRIMETIX holds soc, ts and vin
      // joined by tabs.
      assertEquals("80\t1607184000000\tSAVE0000000000001", cell(hbaseConf.en_source_table, "1000000000000EVAS_1607184000000", "BRIMETIX"))
      // BMS_a's value comes before BMS_b's, though the JSON lists BMS_b first.
      assertEquals("1\t2", cell(hbaseConf.en_source_table, "1000000000000EVAS_1607184000000", "BMS"))
      // The latest table is keyed by the reversed VIN alone and holds the second record, ts
      // 1607184010000 and soc 79.
      assertEquals("79\t1607184010000\tSAVE0000000000001", cell(hbaseConf.en_last_table, "1000000000000EVAS", "BRIMETIX"))
    } finally connection.close()
  }

  @Test
  def aFailedWriteFailsTheQuery(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    implicit val context = spark.sqlContext
    import spark.implicits._
    // Overrides the source table name for the HbaseConfiguration created inside the sink; the
    // cache reset makes the property take effect.
    System.setProperty("hbase.en_source_table", "no_such_table")
    ConfigFactory.invalidateCaches()
    try {
      val input = MemoryStream[String]
      input.addData("""{"vin":"SAVE0000000000002","ts":1607184000000,"soc":80}""")
      val query = input.toDF().writeStream.foreach(new EnNewDataSink).start()
      // A failed write surfaces from processAllAvailable as a StreamingQueryException.
      try assertThrows(classOf[StreamingQueryException], () => query.processAllAvailable())
      finally query.stop()
    } finally {
      System.clearProperty("hbase.en_source_table")
      ConfigFactory.invalidateCaches()
    }
  }

  @Test
  def aTripIsWrittenUnderItsStartTimeWithItsValues(): Unit = {
    val hbaseConf = new HbaseConfiguration
    val sink = new EnTripHBaseSink
    // open takes partition 0 and epoch 0; close(null) reports no error.
    sink.open(0, 0)
    sink.process(EnTripData(vin = Some("TRIP0000000000002"), tripStartTime = Some("2020-12-05 16:00:00"),
      tripEndTime = Some("2020-12-05 16:00:20"), tripEndTimeStamp = Some(1607184020000L), duration = Some(20), soc = Some(1.0)))
    sink.close(null)
    // the older source sink skips a record without a timestamp
    val old = new EnDataSink(hbaseConf.hbaseUrl, "")
    old.open(0, 0)
    old.process(EnSourceData(vin = Some("SAVE0000000000003"), timestamp = None))
    old.close(null)

    val conf = HBaseConfiguration.create
    conf.set("hbase.zookeeper.quorum", hbaseConf.hbaseUrl)
    val connection = ConnectionFactory.createConnection(conf)
    def cell(column: String) = Bytes.toString(connection.getTable(TableName.valueOf(hbaseConf.driving_trip))
      .get(new Get(Bytes.toBytes("2000000000000PIRT_2020-12-05 16:00:00"))).getValue(Bytes.toBytes("d"), Bytes.toBytes(column)))
    // duration and soc come back as given, and start_soc, never set, is written as -999999.0. The
    // row key is the reversed VIN, an underscore and the trip start time.
    try assertEquals(Seq("20", "1.0", "-999999.0"), Seq(cell("duration"), cell("soc"), cell("start_soc")))
    finally connection.close()
  }
}
