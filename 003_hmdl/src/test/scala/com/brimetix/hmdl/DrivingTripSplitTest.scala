/*
 * End-to-end test of DrivingTripSplit against a running Kafka broker and MySQL. It sends the
 * enterprise topic setting to a topic of its own through a system property and clears the trip
 * rows of its test VIN. It then runs main twice: once before any record exists and once after five
 * records are produced. The second run must leave one closed trip, and the finally block restores
 * the property, the config cache and the session's checkpoint setting for later tests.
 */
package com.brimetix.hmdl

import java.io.File
import java.sql.DriverManager
import java.util.Properties

import com.brimetix.hmdl.conf.{KafkaConfiguration, MysqlConfiguration}
import com.typesafe.config.ConfigFactory
import org.apache.commons.io.FileUtils
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.serialization.StringSerializer
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DrivingTripSplitTest {
  @Test
  def aGapLongerThanTheSplitDurationClosesTheTrip(): Unit = {
    val spark = SparkSession.builder.master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    // a topic of its own, and the checkpoint main names removed, so the first run starts at the topic's end
    System.setProperty("kafka.enterprise.topic.name", "driving_trip_test")
    // Typesafe Config caches what it loads; dropping the cache lets the configuration objects
    // created below see the topic property just set.
    ConfigFactory.invalidateCaches()
    FileUtils.deleteDirectory(new File("/tmp/checkpoint/driving_trip"))
    val mysql = new MysqlConfiguration
    val conn = DriverManager.getConnection(mysql.mysqlJdbcUrl, mysql.dataSourceUser, mysql.dataSourcePassword)
    try {
      conn.createStatement().executeUpdate(s"delete from ${mysql.en_trip_table} where vin = 'TRIP0000000000001'")
      val kafka = new KafkaConfiguration
      val props = new Properties()
      props.put("bootstrap.servers", kafka.bootstrapServers)
      val producer = new KafkaProducer[String, String](props, new StringSerializer, new StringSerializer)
      producer.partitionsFor(kafka.EnTopic) // the broker creates the topic
      // Forgets queries that already ended in this shared session, so a later awaitAnyTermination
      // waits for new ones.
      spark.streams.resetTerminated()
      DrivingTripSplit.main(Array())

      // three records 10 s apart in Fuzhou (in the geohash table of schema.sql), then two an hour later
      Seq(0L, 10L, 20L, 3600L, 3610L).foreach(s => producer.send(new ProducerRecord(kafka.EnTopic,
        s"""{"vin":"TRIP0000000000001","ts":${1607184000000L + s * 1000},"latitude":26.08,"longitude":119.30,""" +
          s""""mileage":${1000 + s / 10},"soc":${80 - s / 100},"speed":40}""")))
      // close waits for the pending sends, so all five records are in the topic before the second
      // run.
      producer.close()

      spark.streams.resetTerminated()
      DrivingTripSplit.main(Array())
      val rs = conn.createStatement().executeQuery(
        s"select count(*), max(duration), max(mileage), max(start_soc), max(start_province) from ${mysql.en_trip_table} where vin = 'TRIP0000000000001'")
      rs.next()
      assertEquals(1, rs.getInt(1))
      // The records at 0, 10 and 20 s form the trip, 20 s long; the pair at 3600 and 3610 s starts
      // a second trip that stays open, hence one row.
      assertEquals(20, rs.getInt(2))
      // Mileage is 1000 + s/10, so 1002 − 1000 = 2.0; start SOC is 80 − 0/100 = 80.
      assertEquals(2.0, rs.getDouble(3))
      assertEquals(80.0, rs.getDouble(4))
      assertEquals("福建省", rs.getString(5))
    } finally {
      conn.close()
      System.clearProperty("kafka.enterprise.topic.name")
      ConfigFactory.invalidateCaches()
      spark.conf.unset("spark.sql.streaming.checkpointLocation")
    }
  }
}
