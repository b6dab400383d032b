/*
 * Checks the parsing steps: Transform's YunduToHMDL on raw packets built by Frames, and the XsUdfs
 * functions getNaSignals and getEnSignals on national and enterprise message text. Each test
 * builds one small local frame and compares the collected values.
 */
package com.brimetix.hmdl.adapters

import com.alibaba.fastjson.JSON
import com.brimetix.hmdl.adapters.Transform.dataFrame
import com.brimetix.hmdl.parser.Frames
import com.brimetix.hmdl.util.XsUdfs
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions.{lit, size}
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TransformTest {
  @Test
  def rawPacketsBecomeLeafJsonAndBrokenOnesAreDropped(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    val packet = Frames.bytes(Frames.realtime(vin = "LA101TU0000000007", veh_spd = 1200, soc = 80))
    // The second packet lacks its last byte; only the whole one yields a JSON string.
    val json = Seq(packet, packet.dropRight(1)).toDF("value").YunduToHMDL(spark.sqlContext).as[String].collect()
    assertEquals(1, json.length)
    // the keys the enterprise models read, values scaled as 005's YunduSignal says
    val leaf = JSON.parseObject(json(0))
    assertEquals("LA101TU0000000007", leaf.getString("vin"))
    assertEquals(1607184000000L, leaf.getLongValue("ts"))
    assertEquals(67.5, leaf.getDoubleValue("speed"))
    assertEquals(31.5, leaf.getDoubleValue("soc"))
    assertEquals(121.47, leaf.getDoubleValue("longitude"))
  }

  @Test
  def nationMessagesOfBothOrdersParseAndANullOneIsANullRow(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    // Builds a national message whose orderFlag and array key vary together; the two pairs used
    // below are the two orders the test name refers to.
    val message = (order: String, key: String) => s"""{"数据头":{"orderFlag":"$order"},"时间":20201205160000,"$key":[{"整车数据":{"soc":80}}]}"""
    val soc = Seq(message("实时信息上传", "实时信息"), message("补发信息上报", "补发信息"), null).toDF("msg")
      .select(XsUdfs.getNaSignals(lit("V"), lit("T"), $"msg").as("s")).select($"s.veh_soc").collect().map(_.get(0)).toSeq
    // The null message gives a row whose veh_soc is null instead of dropping the row, so three
    // values come back.
    assertEquals(Seq(80, 80, null), soc)
  }

  @Test
  def enterpriseChunksAfterALeadingNullStillParse(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    // The value holds the literal null before the real chunk; size 1 means that chunk still parsed
    // into one record.
    val records = Seq(("V#T", """null,{"timestamp":20201205160000,"signals":{"BCM_KeySt":1}}""")).toDF("key", "value")
      .select(size(XsUdfs.getEnSignals($"key", $"value"))).as[Int].collect().toSeq
    assertEquals(Seq(1), records)
  }
}
