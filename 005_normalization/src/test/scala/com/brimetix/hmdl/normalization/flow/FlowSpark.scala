package com.brimetix.hmdl.normalization.flow

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.sql.DriverManager

import com.brimetix.hmdl.normalization.flow.sources.Source
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.SparkSession

/**
 * One local[2] session per test JVM (research.Spark.session takes it over and registers its UDFs),
 * a temp folder for the files the tests make, and statements against the services script's MariaDB.
 */
object FlowSpark {
  lazy val session: SparkSession = {
    SparkSession.builder().master("local[2]").config("spark.sql.shuffle.partitions", "2").getOrCreate()
    Spark.session()
  }

  lazy val dir: File = Files.createTempDirectory("flow").toFile

  def file(name: String, text: String): String = {
    val f = new File(dir, name)
    Files.write(f.toPath, text.getBytes(StandardCharsets.UTF_8))
    f.getAbsolutePath
  }

  def path(name: String): String = new File(dir, name).getAbsolutePath

  def mysql(sql: String, params: Any*): Unit = {
    val info = Source.getConnInfo()
    val conn = DriverManager.getConnection(info.url, info.userName, info.password)
    try {
      val ps = conn.prepareStatement(sql)
      params.zipWithIndex.foreach { case (p, i) => ps.setObject(i + 1, p) }
      ps.execute()
    } finally conn.close()
  }

  def mysqlQuery(sql: String, params: Any*): List[String] = {
    val info = Source.getConnInfo()
    val conn = DriverManager.getConnection(info.url, info.userName, info.password)
    try {
      val ps = conn.prepareStatement(sql)
      params.zipWithIndex.foreach { case (p, i) => ps.setObject(i + 1, p) }
      val rs = ps.executeQuery()
      Iterator.continually(rs).takeWhile(_.next()).map(_.getString(1)).toList
    } finally conn.close()
  }

  /** A TBOX frame as parser.xml reads it: real-time data (command 2) with one vehicle block (0x01). */
  def tboxFrame(vin: String, speed: Int): Array[Int] = {
    val data = Array(21, 1, 2, 3, 4, 5, 0x01, 1, 3, 1, speed >> 8, speed & 0xFF, 0, 0, 0, 100, 0x0D, 0xAC, 0x27, 0x10, 80, 1, 0x0E, 0x01, 0xF4, 0, 0)
    val body = Array(2, 0xFE) ++ vin.map(_.toInt) ++ Array(1, data.length >> 8, data.length & 0xFF) ++ data
    Array('#'.toInt, '#'.toInt) ++ body :+ body.fold(0)(_ ^ _)
  }
}
