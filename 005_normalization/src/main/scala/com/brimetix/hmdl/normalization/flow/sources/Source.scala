/*
 * Base type for data sources that each produce a Spark DataFrame, plus helpers that turn
 * file-related option values into local paths. A value that already names an existing file is kept
 * as is. Otherwise it is read as a numeric database id, and that row's file_content blob is copied
 * into a temporary file whose path replaces the value. The companion object also holds display
 * descriptions keyed by each source class's simple name, record limits and connection details.
 */
package com.brimetix.hmdl.normalization.flow.sources

import java.io.{File, FileOutputStream}
import java.security.InvalidParameterException
import java.sql.DriverManager
import java.util.Properties

import com.brimetix.hmdl.normalization.flow.Description
import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

abstract class Source (options: Map[String, String] = Map.empty){

    implicit class utils(path: String){

      def id2File: String = Source.id2File(path)
    }
    implicit class utilsOptions(options: Map[String, String]){

        /**
         * Rewrites only entries whose key is in pathKeys, e.g. {file_id -> "21", sep -> ","} with
         * pathKeys {file_id} becomes {file_id -> temp path, sep -> ","}; each rewritten entry may
         * open its own database connection.
         */
        def id2File(pathKeys: Set[String]) = {
          options.map{
            case (k, v) =>
                if (pathKeys.contains(k)) {
                  (k, v.id2File)
                } else {
                  (k, v)
                }
          }
        }

      /**
       * Keys from this set that are absent from options are simply not rewritten.
       */
      def path2FileDefault: Map[String, String] ={
        id2File(Set(SourceOutputOption.parse_file_id, SourceOutputOption.file_id, SourceOutputOption.file_name))
      }

    }

    /**
     * limitRecords caps rows only where the subclass uses it; Excel ignores it.
     */
    def toParquet(limitRecords: Long = 100): DataFrame

}


object Source {

  val LIMIT_NO: Long = Long.MaxValue
  val LIMIT_RECORDS: Int = 1000
  val DATA_RECORDS: Int = 100

  val descriptions: Map[String, Description] = Map(
    classOf[CSV].getSimpleName -> Description(
      chinese_name = "逗号分隔符文件",
      description = "以逗号或TAB分隔的文本文件",
      icon = "csv"
    ),
    classOf[Excel].getSimpleName -> Description(
      chinese_name = "Excel文件",
      description = "Excel文件",
      icon = "excel"
    ),
    classOf[JDBCMySQL].getSimpleName -> Description(
      chinese_name = "JDBC数据库",
      description = "当前支持MySQL",
      icon = "jdbc"
    ),
    classOf[JSON].getSimpleName -> Description(
      chinese_name = "JSON格式文本文件",
      description = "每行一个JSON",
      icon = "json"
    ),
    classOf[TSP].getSimpleName -> Description(
      chinese_name = "TSP File",
      description = "当前支持Value Class = BytesWritable",
      icon = "tsp"
    ),
    classOf[Parquet].getSimpleName -> Description(
      chinese_name = "Parquet File",
      description = "Parquet File",
      icon = "parquet"
    ),
    classOf[Sequence].getSimpleName -> Description(
      chinese_name = "Sequence File",
      description = "Sequence File",
      icon = "sequence"
    ),
    classOf[Standard].getSimpleName -> Description(
      chinese_name = "标准化字典",
      description = "含有彩虹标准化后的国标和企标信号字典",
      icon = "standard"
    )
  )

  /**
   * Manual check that resolves id 21 and prints the resulting path.
   */
  def main(args: Array[String]): Unit = {
    val str = id2File("21")
    println(str)
  }

  def getConnInfo(): ConnInfo ={
    val url = "jdbc:mysql://db-host.example:3306/sample_db?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
    val userName = "root"
    val password = "<password>"
    ConnInfo(url, userName, password, "signal_collection_bak115")
  }

  def id2File(id: String): String = {
    //ID和文件路径自动识别
    val fileExists = new File(id).exists()

    // Plain paths return here without any database access.
    if (fileExists){
      id
    }else{
      val info = getConnInfo()
      val conn = DriverManager.getConnection(
        info.url,
        info.userName,
        info.password)
      // Closing the connection also closes its statement and result set.
      try {
        val sql =
          """SELECT *
            |FROM iov_canvas_source
            |WHERE id = ?""".stripMargin

        val ps = conn.prepareStatement(sql)
        // A value that is neither an existing path nor numeric throws NumberFormatException here.
        ps.setInt(1, id.toInt)

        val set = ps.executeQuery()

        val valid = set.next()

        // Only the first matching row is read; no row raises InvalidParameterException.
        if (!valid)
          throw new InvalidParameterException(s"the id=${id} don't exists in the DB ")

        val blob = set.getBlob("file_content")
        val file_name = set.getString("file_name")

        // createTempFile joins prefix, random digits and file_name as suffix, e.g.
        // normalization_123data.xlsx, so the stored name and extension survive.
        val tmpFile = File.createTempFile("normalization_", file_name)
        val output = new FileOutputStream(tmpFile)
        val input = blob.getBinaryStream
        // Copies the blob in 1024-byte chunks until read returns -1, writing only the bytes
        // actually read each time.
        val buffer = new Array[Byte](1024)
        var len = input.read(buffer)
        while (len != - 1){
          output.write(buffer, 0, len)
          len = input.read(buffer)
        }
        input.close()
        output.close()

        // The temporary file is not deleted here, so it outlives this call.
        tmpFile.getAbsolutePath
      } finally conn.close()
    }

  }

}


/**
 * Groups JDBC login details with a table name carried for callers.
 */
case class ConnInfo(url: String, userName: String, password: String, standardTable: String) {

  val driver = "com.mysql.cj.jdbc.Driver"

  /**
   * Builds a new Properties on every call holding url, user, password, driver class and table
   * name.
   */
  def connectionProperties: Properties = {
    val properties = new Properties()
    properties.setProperty("url", url)
    properties.setProperty("user", userName)
    properties.setProperty("password", password)
    properties.setProperty("driver", driver)
    properties.setProperty("table", standardTable)
    properties
  }

}
