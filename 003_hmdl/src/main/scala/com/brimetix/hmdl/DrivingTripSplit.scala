package com.brimetix.hmdl

import com.brimetix.hmdl.conf.{KafkaConfiguration, SparkConfiguration}
import com.brimetix.hmdl.core.impl.{EnDrivingTripExtract, EnDrivingTripSplit}
import com.brimetix.hmdl.sink.EnTripMysqlSink
import com.brimetix.hmdl.util.BroadcastWrapper
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.streaming.{OutputMode, Trigger}

//构造一个sparksession
//定义输入源（kafka）
//实现解析逻辑
//Sink结果（mysql）

object DrivingTripSplit {
  def main(args: Array[String]): Unit = {
    val sparkConf = new SparkConfiguration
    val kafkaConf = new KafkaConfiguration

    // This checkpoint location applies to every query that sets none of its own.
    val spark = SparkSession
      .builder
      .master(sparkConf.sparkMaster)
      .config("spark.sql.streaming.checkpointLocation", "/tmp/checkpoint/driving_trip")
      .getOrCreate()

    val inputStream = spark.readStream
      .format("kafka")
      .option("kafka.bootstrap.servers", kafkaConf.bootstrapServers)
      .option("subscribe", kafkaConf.EnTopic)
      .load()
      .selectExpr("CAST(value AS STRING) AS value")

    val bw = new BroadcastWrapper
    //将行政区域信息通过广播变量注入到所有executor中
    val geoBroadcast = bw.getGeoBroadCast(spark.sparkContext)

    spark.sparkContext.setLogLevel("ERROR")

    val adapterDs = EnDrivingTripExtract.extract(spark, inputStream)
    import spark.implicits._
    val driveTripDs = EnDrivingTripSplit.extract(spark, adapterDs)
      .map(_.withAddress(geoBroadcast.value))

    // Trigger.Once processes the data available now in one batch and then stops, so
    // awaitAnyTermination returns afterwards. The query name keeps its checkpoint (offsets, trip
    // state) at the same place, so each run goes on where the last one stopped.
    val outStream = driveTripDs.writeStream.queryName("driving_trip").outputMode(OutputMode.Update()).trigger(Trigger.Once())
    outStream.foreach(new EnTripMysqlSink).start()

    spark.streams.awaitAnyTermination()
  }
}
