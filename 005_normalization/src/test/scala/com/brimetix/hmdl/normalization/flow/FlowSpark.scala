/*
 * Helpers shared by the flow tests: the shared local session, one temp folder for input and output
 * files, and prepared statements run against the database described by Source.getConnInfo.
 */
package com.brimetix.hmdl.normalization.flow

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.sql.DriverManager

import com.brimetix.hmdl.normalization.flow.sources.Source
import com.brimetix.hmdl.normalization.LocalSpark
import org.apache.spark.sql.SparkSession

/**
 * The test JVM's local[2] session, a temp folder for the files the tests make, and statements
 * against the services script's MariaDB.
 */
object FlowSpark {
  lazy val session: SparkSession = LocalSpark.session

  /**
   * Created on first use, once per JVM, and never emptied here.
   */
  lazy val dir: File = Files.createTempDirectory("flow").toFile

  /**
   * Writes the text as UTF-8, replacing any earlier file with that name, and returns the absolute
   * path.
   */
  def file(name: String, text: String): String = {
    val f = new File(dir, name)
    Files.write(f.toPath, text.getBytes(StandardCharsets.UTF_8))
    f.getAbsolutePath
  }

  /**
   * Only builds the path and creates nothing, so Spark writers can create it.
   */
  def path(name: String): String = new File(dir, name).getAbsolutePath

  /**
   * Opens a new connection on each call and closes it even when the statement fails. The
   * parameters are bound in order from index 1.
   */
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
      // Keeps just the first column of each row, read as a string.
      Iterator.continually(rs).takeWhile(_.next()).map(_.getString(1)).toList
    } finally conn.close()
  }
}
