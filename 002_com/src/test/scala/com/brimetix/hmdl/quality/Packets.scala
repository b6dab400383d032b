/*
 * Test helpers shared by the quality tests. Packets writes frames or raw byte records as Hadoop
 * SequenceFiles, keyed by record index, through one local Spark session's Hadoop configuration. Db
 * binds string parameters to queries and updates against the configured MySQL url, and clears a
 * path's rows from the three quality tables.
 */
package com.brimetix.hmdl.quality

import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.parser.{Frames, TspPacket}
import org.apache.hadoop.fs.Path
import org.apache.hadoop.io.SequenceFile.Writer
import org.apache.hadoop.io.{BytesWritable, LongWritable, SequenceFile}
import org.apache.spark.sql.SparkSession

/**
 * Test input: SequenceFiles of A101-TU frames (the parser's Frames); the test JVM's one local session,
 * which research.Spark reuses (so YunDuCheck's master yarn is never built).
 */
object Packets {
  lazy val session: SparkSession = {
    // Being lazy, the session is built on first use only; two shuffle partitions and no UI keep a
    // local test run light.
    SparkSession.builder().master("local[2]").config("spark.ui.enabled", "false").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    Spark.session()
  }

  def write(file: String, packets: Seq[TspPacket]): Unit = writeBytes(file, packets.map(Frames.bytes))

  def writeBytes(file: String, records: Seq[Array[Byte]]): Unit = {
    // Keys are LongWritable indices from 0 and values are BytesWritable wrappers of each record.
    // The writer is closed after the last append, and an empty Seq still creates the file.
    val w = SequenceFile.createWriter(session.sparkContext.hadoopConfiguration, Writer.file(new Path(file)),
      Writer.keyClass(classOf[LongWritable]), Writer.valueClass(classOf[BytesWritable]))
    records.zipWithIndex.foreach { case (r, i) => w.append(new LongWritable(i), new BytesWritable(r)) }
    w.close()
  }
}

object Db {
  val url: String = QualityConfig.getMysqlOptions().getProperty("url")

  def one(query: String, args: String*): Option[String] =
    // args bind in order to the ? placeholders as strings, 1-based. Only the first column is read;
    // the result is None when getCon fails or getOne finds no row.
    com.brimetix.hmdl.Utils.getCon(url).flatMap(com.brimetix.hmdl.Utils.getOne(query, _, ps => args.indices.foreach(i => ps.setString(i + 1, args(i))), _.getString(1)))

  def update(sql: String, args: String*): Int =
    // Returns 0 when no connection can be made.
    com.brimetix.hmdl.Utils.getCon(url).map(com.brimetix.hmdl.Utils.update(sql, _, ps => args.indices.foreach(i => ps.setString(i + 1, args(i))))).getOrElse(0)

  def clear(file_path: String): Unit =
    // Removes everything a test stored for file_path, so reruns start clean.
    Seq("quality_execute", "quality_config", "quality_file_schema").foreach(t => update(s"DELETE FROM $t WHERE file_path=?", file_path))
}
