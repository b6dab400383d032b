/*
 * Builds MySQL JDBC connection properties and defines a Spark SQL UDF that turns epoch-millisecond
 * timestamps into year-month strings.
 */
package com.brimetix.hmdl.normalization.batteryModel

import java.text.SimpleDateFormat
import java.util.{Date, Properties}

import org.apache.spark.sql.functions._

object Utils {

  /**
    * 得到连接mysql 的options
    */
  def getMysqlOptions(): Properties = {
    val url1 = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
    val userName = "root"
    val password = "<password>"
    val driver = "com.mysql.cj.jdbc.Driver"
    // A fresh Properties object is returned on each call.
    val prop = new Properties()
    prop.setProperty("url", url1)
    prop.setProperty("user", userName)
    prop.setProperty("password", password)
    prop.setProperty("driver", driver)
    prop
  }

  /**
   * Formats in the JVM's default time zone, so a timestamp of 0 gives "1970-01" under UTC.
   */
  val getMonth = udf((ts: Long) => {
    new SimpleDateFormat("yyyy-MM").format(new Date(ts))
  })
}
