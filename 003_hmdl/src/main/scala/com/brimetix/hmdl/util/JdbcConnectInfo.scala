/*
 * Bundles the JDBC URL, driver, credentials and table name for a single table, built from
 * MysqlConfiguration. There is one factory method for the geohash table and one for the event
 * table.
 */
package com.brimetix.hmdl.util

import com.brimetix.hmdl.conf.MysqlConfiguration

case class JdbcConnectInfo(url: String, driver: String, user: String, password: String, tableName: String)

object JdbcConnectInfo {
  val mysqlConf = new MysqlConfiguration

  /**
   * A def, so each call builds a new JdbcConnectInfo from the shared mysqlConf.
   */
  def geoHashInfo: JdbcConnectInfo = {
    val url = mysqlConf.mysqlJdbcUrl
    val driver = mysqlConf.mysqlJdbcDriver
    val user = mysqlConf.dataSourceUser
    val password = mysqlConf.dataSourcePassword
    val geohash_table = mysqlConf.geohash_table
    JdbcConnectInfo(url, driver, user, password, geohash_table)
  }

  def naEventInfo: JdbcConnectInfo = {
    // Unlike geoHashInfo, this makes a fresh MysqlConfiguration on every call.
    val mysqlConf = new MysqlConfiguration
    val url = mysqlConf.mysqlJdbcUrl
    val driver = mysqlConf.mysqlJdbcDriver
    val user = mysqlConf.dataSourceUser
    val password = mysqlConf.dataSourcePassword
    val na_event_table = mysqlConf.na_event_table
    JdbcConnectInfo(url, driver, user, password, na_event_table)
  }
}
