/*
 * Exposes the MySQL JDBC connection details, pool size, table names and a tenant id from the
 * "mysql" section as lazy fields.
 */
package com.brimetix.hmdl.conf

import com.google.inject.Singleton
import com.typesafe.config.{Config, ConfigFactory}

@Singleton
class MysqlConfiguration extends Serializable{
  /**
   * The configuration is loaded when the object is built, and a missing section or key fails only
   * when its field is first read.
   */
  private val config: Config = ConfigFactory.load()
  lazy val mysqlConf: Config = config.getConfig("mysql")
  lazy val mysqlJdbcUrl = mysqlConf.getString("jdbcUrl")
  lazy val mysqlJdbcDriver = mysqlConf.getString("jdbcDriver")
  lazy val dataSourceUser = mysqlConf.getString("dataSource.user")
  lazy val dataSourcePassword = mysqlConf.getString("dataSource.password")
  /**
   * Read with getInt, so a value that is not a number throws on first access instead of passing
   * through as text.
   */
  lazy val dataSourceSize = mysqlConf.getInt("dataSource.size")
  lazy val na_event_table =  mysqlConf.getString("na_event_table")
  lazy val en_event_table = mysqlConf.getString("en_event_table")
  lazy val geohash_table = mysqlConf.getString("geohash_table")
  lazy val rule_table = mysqlConf.getString("rule_table")
  lazy val car_overview_table = mysqlConf.getString("car_overview_table")
  lazy val car_brand = mysqlConf.getString("car_brand")
  lazy val car_series_code = mysqlConf.getString("car_series_code")
  /**
   * Kept as an Int, so a tenant_id that is not numeric fails when this field is first read.
   */
  lazy val tenant_id = mysqlConf.getInt("tenant_id")
  lazy val en_trip_table = mysqlConf.getString("en_trip_table")

}
