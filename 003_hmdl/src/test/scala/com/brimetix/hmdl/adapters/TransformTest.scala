package com.brimetix.hmdl.adapters

import com.alibaba.fastjson.JSON
import com.brimetix.hmdl.adapters.Transform.dataFrame
import com.brimetix.hmdl.parser.Frames
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TransformTest {
  @Test
  def rawPacketsBecomeLeafJsonAndBrokenOnesAreDropped(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    import spark.implicits._
    val packet = Frames.bytes(Frames.realtime(vin = "LA101TU0000000007", veh_spd = 1200, soc = 80))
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
}
