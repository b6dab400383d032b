package com.brimetix.hmdl.quality

import java.time.{LocalDateTime, ZoneOffset}

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.hadoop.fs.Path
import org.apache.hadoop.io.SequenceFile.Writer
import org.apache.hadoop.io.{BytesWritable, LongWritable, SequenceFile}
import org.apache.spark.sql.SparkSession

/**
 * Test input: SequenceFiles of A101-TU realtime frames; the test JVM's one local session, which
 * research.Spark reuses (so YunDuCheck's master yarn is never built).
 */
object Packets {
  lazy val session: SparkSession = {
    SparkSession.builder().master("local[2]").config("spark.ui.enabled", "false").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    Spark.session()
  }

  // 整车 (0x01) and 空调 (0x81) blocks; time in epoch ms, written as GMT+8 like the parser reads it
  def frame(vin: String, time: Long, veh_spd: Int, pedal: Int, ac: Int): Array[Byte] = {
    val t = LocalDateTime.ofEpochSecond(time / 1000, 0, ZoneOffset.ofHours(8))
    val data = Seq(t.getYear - 2000, t.getMonthValue, t.getDayOfMonth, t.getHour, t.getMinute, t.getSecond, 0x01, 1, 3, 1) ++
      n(veh_spd, 2) ++ n(123456, 4) ++ n(7000, 2) ++ n(12000, 2) ++ Seq(200, 1, 14) ++ n(5000, 2) ++ Seq(pedal, 0, 0x81, ac)
    val body = Seq(2, 0xFE) ++ vin.map(_.toInt) ++ Seq(1) ++ n(data.length, 2) ++ data
    (Seq(0x23, 0x23) ++ body :+ body.reduce(_ ^ _)).map(_.toByte).toArray
  }

  private def n(v: Int, width: Int) = (width - 1 to 0 by -1).map(i => v >> (8 * i) & 0xFF)

  def write(file: String, frames: Seq[Array[Byte]]): Unit = {
    val w = SequenceFile.createWriter(session.sparkContext.hadoopConfiguration, Writer.file(new Path(file)),
      Writer.keyClass(classOf[LongWritable]), Writer.valueClass(classOf[BytesWritable]))
    frames.zipWithIndex.foreach { case (f, i) => w.append(new LongWritable(i), new BytesWritable(f)) }
    w.close()
  }
}

object Db {
  val url: String = QualityConfig.getMysqlOptions().getProperty("url")

  def one(query: String, args: String*): Option[String] =
    com.brimetix.hmdl.Utils.getCon(url).flatMap(com.brimetix.hmdl.Utils.getOne(query, _, ps => args.indices.foreach(i => ps.setString(i + 1, args(i))), _.getString(1)))

  def update(sql: String, args: String*): Int =
    com.brimetix.hmdl.Utils.getCon(url).map(com.brimetix.hmdl.Utils.update(sql, _, ps => args.indices.foreach(i => ps.setString(i + 1, args(i))))).getOrElse(0)

  def clear(file_path: String): Unit =
    Seq("quality_execute", "quality_config", "quality_file_schema").foreach(t => update(s"DELETE FROM $t WHERE file_path=?", file_path))
}
