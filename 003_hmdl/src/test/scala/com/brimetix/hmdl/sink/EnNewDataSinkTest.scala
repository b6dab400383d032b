package com.brimetix.hmdl.sink

import com.brimetix.hmdl.conf.HbaseConfiguration
import org.apache.hadoop.hbase.client.{ConnectionFactory, Get}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.execution.streaming.MemoryStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

// The save model (BranchKafka -m 企标数据保存): enterprise JSON records through EnNewDataSink into the HBase
// tables bin/services.sh starts and creates.
class EnNewDataSinkTest {
  @Test
  def savesEveryRecordAndTheLatestPerVin(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    implicit val context = spark.sqlContext
    import spark.implicits._
    val input = MemoryStream[String]
    input.addData(
      """{"vin":"SAVE0000000000001","ts":1607184000000,"soc":80,"BMS_b":"2","BMS_a":"1"}""",
      """{"vin":"SAVE0000000000001","ts":1607184010000,"soc":79,"BMS_b":"4","BMS_a":"3"}""")
    val query = input.toDF().writeStream.foreach(new EnNewDataSink).start()
    query.processAllAvailable()
    query.stop()

    val hbaseConf = new HbaseConfiguration
    val conf = HBaseConfiguration.create
    conf.set("hbase.zookeeper.quorum", hbaseConf.hbaseUrl)
    val connection = ConnectionFactory.createConnection(conf)
    def cell(table: String, row: String, column: String) = Bytes.toString(connection.getTable(TableName.valueOf(table))
      .get(new Get(Bytes.toBytes(row))).getValue(Bytes.toBytes("d"), Bytes.toBytes(column)))
    try {
      assertEquals("80\t1607184000000\tSAVE0000000000001", cell(hbaseConf.en_source_table, "1000000000000EVAS_1607184000000", "BRIMETIX"))
      assertEquals("1\t2", cell(hbaseConf.en_source_table, "1000000000000EVAS_1607184000000", "BMS"))
      assertEquals("79\t1607184010000\tSAVE0000000000001", cell(hbaseConf.en_last_table, "1000000000000EVAS", "BRIMETIX"))
    } finally connection.close()
  }
}
