/*
 * JDBC helpers for the MySQL database described by MysqlConfiguration. They open connections, run
 * parameterized writes as one batch inside a single transaction, and load lookup tables into
 * memory: rule rows, a geohash-to-region map and a threshold map. The companion object parses the
 * table and column list out of an insert or replace statement, which doBatch uses to log a failed
 * batch. Each loader opens its own connection through getConn and closes it in finally. Database
 * errors in the loaders and the batch are printed, not rethrown, so callers can get a null
 * connection or an empty or partial result.
 */
package com.brimetix.hmdl.util

import java.sql.{Connection, DriverManager, PreparedStatement}

import javax.inject.Singleton
import com.brimetix.hmdl.conf.MysqlConfiguration
import com.google.inject.Inject

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

object  JdbcUtil extends Serializable {

  /**
   * Runs sqlParse on a sample statement and discards the result, so it only shows whether the
   * pattern accepts that statement.
   */
  def main(args: Array[String]): Unit = {
    sqlParse("insert into driving_trip (vin,trip_start_time,trip_end_time,duration,start_soc,end_soc,soc,start_mileage,end_mileage,mileage,start_longitude,start_latitude,start_province,start_city,start_district,end_longitude,end_latitude,end_province,end_city,end_district,low_speed_num,med_speed_num,high_speed_num,avg_speed) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
  }

  /**
    * 从insert语句中解析出表名和字段列表
    */
  def sqlParse(sql:String) = {
    // The whole string must match: lower-case "insert into" or "replace into", single spaces, and a
    // column list. For example, "insert into t (a, b) values (?,?)" gives ("t", Array("a","b")).
    // Anything else throws an Exception with an empty message.
    val r ="(?:insert|replace) into ([\\w_]+) \\(([\\w,_ ]+)\\).*".r
    sql match {
      case r(table,fields) =>
        (table,fields.split(",").map(_.trim))
      case _ =>
        throw new Exception("")
    }
  }
}

/**
 * Holds no fields; every connection it makes reads a fresh MysqlConfiguration.
 */
@Singleton
class JdbcUtil @Inject()extends Serializable {
  /**
   * Builds connection details from a new MysqlConfiguration on each call and passes an empty
   * string as the last JdbcConnectInfo field; the result can be null, as getCon explains.
   */
  def getConn:Connection = {
    val mysqlConf = new MysqlConfiguration
    val url = mysqlConf.mysqlJdbcUrl
    val driver = mysqlConf.mysqlJdbcDriver
    val user = mysqlConf.dataSourceUser
    val pwd = mysqlConf.dataSourcePassword
    getCon(JdbcConnectInfo(url,driver,user,pwd,""))
  }

  /**
   * Loading the driver class is outside the try, so a missing driver throws to the caller. A
   * failed connect is only printed, and null is returned.
   */
  def getCon( jdbcConnectInfo: JdbcConnectInfo ):Connection ={
    var conn:Connection = null
    Class.forName(jdbcConnectInfo.driver)
    try{
      conn = DriverManager.getConnection(jdbcConnectInfo.url,jdbcConnectInfo.user,jdbcConnectInfo.password)
    }catch {
      case e :Exception => println("获取数据库连接错误：Exception="+ e)
    }
    conn
  }

  /**
   * Some uses the given details; None falls back to the configured database through getConn.
   */
  def getConnBy(connectInfo:Option[JdbcConnectInfo]) = {
    connectInfo.map(getCon).getOrElse(getConn)
  }

  /**
    * 释放数据库连接等资源
    */
  def close(ps:PreparedStatement, conn:Connection):Unit={
    // Either argument may be null; the statement is closed before its connection.
    try{
      if(ps != null){
        ps.close()
      }
      if(conn != null){
        conn.close()
      }
    }catch {
      case e:java.sql.SQLException=>
        println(e.printStackTrace())
    }
  }

  /**
   * Each Array in params is one row whose element i fills placeholder i+1. All rows go into one
   * batch and one commit. With empty params nothing is executed, but the statement is still
   * prepared and the connection closed. Whether the connection was passed in or created here, it
   * is closed before returning.
   */
  def doBatch(sqlText: String, params: ArrayBuffer[Array[Any]], connection: Option[Connection]) = {
    val conn = connection.getOrElse(getConn)
    val pstat = conn.prepareStatement(sqlText)
    try {
      //第一步：把数据库连接的自动提交给禁了
      conn.setAutoCommit(false)
      //第二步：自己写代码提交
      //执行批量插入
      if (params.nonEmpty) {
        pstat.clearBatch()
        for (param <- params) {
          for (index <- param.indices) {
            // JDBC placeholders count from 1, so for a row Array("v1", 10) the string binds to the
            // first ? and 10 to the second.
            pstat.setObject(index + 1, param(index))
          }
          pstat.addBatch() //把参数攒起来--放在缓存区
        }
        pstat.executeBatch() //执行缓冲区的SQL
        //手动提交
        conn.commit()
        // Cleared only after a successful commit, so on failure the caller's buffer still holds
        // the rows, and the dump in the catch below can print them.
        params.clear()
      }
    }
    catch {
      //第三步：数据回滚
      case e: java.sql.SQLException => {
        println(s"插入mysqls异常,状态码：${e.getSQLState}，错误码：${e.getErrorCode},message:${e.getMessage}")
        println(e.printStackTrace())
        // Duplicate-key failures skip the dump. Otherwise sqlText must have the form sqlParse
        // accepts, or its exception leaves doBatch once finally has closed the connection.
        if (!e.getMessage.contains("Duplicate")) {
          //打印出错的SQL及参数
          println(s"sqlText=${sqlText}")
          val (tableName, fields) = JdbcUtil.sqlParse(sqlText)
          println(s"tableName=${tableName}")
          println(s"fields=${fields.mkString("\t")}")
          println(s"params=${params.map(_.mkString("\t")).mkString("\n")}")
          println()
        }
        // 如果出现了异常，就会进行数据回滚
        try {
          println("插入异常，sql回滚")
          // Auto-commit was turned off, so this undoes every row of the executed batch.
          conn.rollback() //回滚未提交的sql语句
        } catch {
          case e: java.sql.SQLException =>
            println(e.printStackTrace())
        }
      }
    } finally {
      // A caller-supplied connection is closed here too and cannot be reused after this call.
      close(pstat, conn)
    }
  }

  /**
    * 获取规则
    */
  def getRuleBroadcast: ArrayBuffer[RuleData] = {
    var rule_data = ArrayBuffer[RuleData]()
    //初始化数据库链接
    var conn: Connection = null
    var stmt: java.sql.Statement = null
    var rs: java.sql.ResultSet = null
    val mysqlConfig = new MysqlConfiguration
    // String.matches needs the whole value to be whitespace, so " " or "" becomes "(.*)". That
    // regex matches any brand, so the REGEXP filter then keeps every brand.
    val car_brand = if (mysqlConfig.car_brand.matches("\\s+") || mysqlConfig.car_brand.isEmpty) "(.*)" else mysqlConfig.car_brand
    val tenant_id = mysqlConfig.tenant_id
    val car_series_code = if (mysqlConfig.car_series_code.matches("\\s+") || mysqlConfig.car_series_code.isEmpty) "(.*)" else mysqlConfig.car_series_code
    // Keeps rules with flag=0 and left-joins their signal rows. It joins them to diagnose rules by
    // event_code, then groups to one row per rule. CONCAT_WS skips NULLs, so signal lists "a,b"
    // and "c" give names "a,b,c".
    val sqlText = s"select id,system_short_name,event_level_id,event_code,rule_function,rule_name,times,CONCAT_WS(',',GROUP_CONCAT(brimetix_signal_name),GROUP_CONCAT(brimetix_signal_name_add)) names from  (select id,event_level_id,system_short_name,a.event_code,rule_function,rule_name,times,brimetix_signal_name,brimetix_signal_name_add from (select id,event_code,rule_name,rule_function,times from repair_event_rule where flag=0) a left join (select rule_id,brimetix_signal_name,brimetix_signal_name_add from repair_event_rule_sub) b on a.id=b.rule_id  join (select event_code,system_short_name,event_level_id from repair_diagnose_rule a join repair_system_type b on a.system_type_id=b.system_code and  a.tenant_id=${tenant_id} and a.car_series_code REGEXP '${car_series_code}' and  a.car_brand REGEXP '${car_brand}') c on a.event_code=c.event_code) a GROUP BY id,event_code,rule_function,rule_name,times,event_level_id,system_short_name;"
    try {
      conn = this.getConn
      stmt = conn.createStatement() // statement用来执行SQL语句
      rs = stmt.executeQuery(sqlText)
      while (rs.next()) {
        //国家标准cihon_signal_name 厂家标准 brimetix_signal_name_add
        val id = rs.getInt("id")
        val event_code = rs.getString("event_code")
        val rule_name = rs.getString("rule_name")
        val event_level = rs.getString("event_level_id")
        val system_short_name = rs.getString("system_short_name")
        val rule_function = rs.getString("rule_function")
        val times = rs.getString("times")
        val names = rs.getString("names")
        // Constructor order differs from the column reads; rule_function comes before times, and
        // event_level and system_short_name come last.
        rule_data.append(new RuleData(id, event_code, rule_name, rule_function, times, names, event_level, system_short_name))
      }
    } catch {
      case e: Exception => e.printStackTrace(); println("Mysql连接失败:" + e)
    } finally {
      if (conn != null) conn.close() //断开连接释放资源
    }
    rule_data
  }

  /**
    * 获取行政区域
    */
  def getGeoHashBroadcast: mutable.HashMap[String, String] = {
    var map = new mutable.HashMap[String, String]()
    //初始化数据库链接
    var conn: Connection = null
    var stmt: java.sql.Statement = null
    var rs: java.sql.ResultSet = null
    val mysqlConfig = new MysqlConfiguration
    val sqlText = s"select * from geohash"
    try {
      conn = this.getConn
      stmt = conn.createStatement() // statement用来执行SQL语句
      rs = stmt.executeQuery(sqlText)
      while (rs.next()) {
        val hashcode = rs.getString("hashcode")
        val region = rs.getString("region")
        map.put(hashcode, region)
      }
    } catch {
      case e: Exception => e.printStackTrace(); println("Mysql连接失败:" + e)
    } finally {
      if (conn != null) conn.close() //断开连接释放资源
    }
    map
  }

  /**
    * 读取config_exp中的阈值配置
    */
  def getBroadcast: Map[String, Any] = {
    var map = Map[String, Any]()
    //初始化数据库链接
    var conn: Connection = null
    var stmt: java.sql.Statement = null
    var rs: java.sql.ResultSet = null
    val mysqlConfig = new MysqlConfiguration
    val sqlText = s"select * from config_exp"
    try {
      conn = this.getConn
      stmt = conn.createStatement() // statement用来执行SQL语句
      rs = stmt.executeQuery(sqlText)
      while (rs.next()) {
        val level2_name = rs.getString("level2_name")
        val level1_name = rs.getString("level1_name")
        val exp_type = rs.getString("exp_type")
        // getDouble returns 0.0 when the column is SQL NULL, so a missing threshold becomes 0.0 in
        // the map.
        val A51_A2APHEV_B = rs.getDouble("A51_A2APHEV_B")
        val A51_A2APHEV_W = rs.getString("A51_A2APHEV_W")
        val A5H = rs.getDouble("A5H")
        val A75 = rs.getDouble("A75")
        level2_name match {
          // For example, a row named 温度过高2级 with A75 = 55.0 yields "温度过高2级#A75" -> 55.0. A later
          // row with the same name overwrites all seven keys.
          case "温度过高2级" => map = map + ("温度过高2级#A51_B" -> A51_A2APHEV_B, "温度过高2级#A51_W" -> A51_A2APHEV_W, "温度过高2级#A2APHEV_B" -> A51_A2APHEV_B, "温度过高2级#A2APHEV_W" -> A51_A2APHEV_W, "温度过高2级#A5HEV" -> A5H, "温度过高2级#A5HEVAVNT" -> A5H, "温度过高2级#A75" -> A75)
          case "温度过高4级" => map = map + ("温度过高4级#A51_B" -> A51_A2APHEV_B, "温度过高4级#A51_W" -> A51_A2APHEV_W, "温度过高4级#A2APHEV_B" -> A51_A2APHEV_B, "温度过高4级#A2APHEV_W" -> A51_A2APHEV_W, "温度过高4级#A5HEV" -> A5H, "温度过高4级#A5HEVAVNT" -> A5H, "温度过高4级#A75" -> A75)
          case "总电压过高2级" => map = map + ("总电压过高2级#A51_B" -> A51_A2APHEV_B, "总电压过高2级#A51_W" -> A51_A2APHEV_W, "总电压过高2级#A2APHEV_B" -> A51_A2APHEV_B, "总电压过高2级#A2APHEV_W" -> A51_A2APHEV_W, "总电压过高2级#A5HEV" -> A5H, "总电压过高2级#A5HEVAVNT" -> A5H, "总电压过高2级#A75" -> A75)
          case "总电压过高4级" => map = map + ("总电压过高4级#A51_B" -> A51_A2APHEV_B, "总电压过高4级#A51_W" -> A51_A2APHEV_W, "总电压过高4级#A2APHEV_B" -> A51_A2APHEV_B, "总电压过高4级#A2APHEV_W" -> A51_A2APHEV_W, "总电压过高4级#A5HEV" -> A5H, "总电压过高4级#A5HEVAVNT" -> A5H, "总电压过高4级#A75" -> A75)
          case "总电压过低2级" => map = map + ("总电压过低2级#A51_B" -> A51_A2APHEV_B, "总电压过低2级#A51_W" -> A51_A2APHEV_W, "总电压过低2级#A2APHEV_B" -> A51_A2APHEV_B, "总电压过低2级#A2APHEV_W" -> A51_A2APHEV_W, "总电压过低2级#A5HEV" -> A5H, "总电压过低2级#A5HEVAVNT" -> A5H, "总电压过低2级#A75" -> A75)
          case "总电压过低3级" => map = map + ("总电压过低3级#A51_B" -> A51_A2APHEV_B, "总电压过低3级#A51_W" -> A51_A2APHEV_W, "总电压过低3级#A2APHEV_B" -> A51_A2APHEV_B, "总电压过低3级#A2APHEV_W" -> A51_A2APHEV_W, "总电压过低3级#A5HEV" -> A5H, "总电压过低3级#A5HEVAVNT" -> A5H, "总电压过低3级#A75" -> A75)
          // Only three keys are added for this name; the A51 and A2APHEV columns are not used.
          case "SOC过低" => map = map + ("SOC过低#A5HEV" -> A5H, "SOC过低#A5HEVAVNT" -> A5H, "SOC过低#A75" -> A75)
          case "单体电压过高1级" => map = map + ("单体电压过高1级#A51_B" -> A51_A2APHEV_B, "单体电压过高1级#A51_W" -> A51_A2APHEV_W, "单体电压过高1级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过高1级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过高1级#A5HEV" -> A5H, "单体电压过高1级#A5HEVAVNT" -> A5H, "单体电压过高1级#A75" -> A75)
          case "单体电压过高2级" => map = map + ("单体电压过高2级#A51_B" -> A51_A2APHEV_B, "单体电压过高2级#A51_W" -> A51_A2APHEV_W, "单体电压过高2级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过高2级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过高2级#A5HEV" -> A5H, "单体电压过高2级#A5HEVAVNT" -> A5H, "单体电压过高2级#A75" -> A75)
          case "单体电压过高4级" => map = map + ("单体电压过高4级#A51_B" -> A51_A2APHEV_B, "单体电压过高4级#A51_W" -> A51_A2APHEV_W, "单体电压过高4级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过高4级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过高4级#A5HEV" -> A5H, "单体电压过高4级#A5HEVAVNT" -> A5H, "单体电压过高4级#A75" -> A75)
          case "单体电压过低1级" => map = map + ("单体电压过低1级#A51_B" -> A51_A2APHEV_B, "单体电压过低1级#A51_W" -> A51_A2APHEV_W, "单体电压过低1级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过低1级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过低1级#A5HEV" -> A5H, "单体电压过低1级#A5HEVAVNT" -> A5H, "单体电压过低1级#A75" -> A75)
          case "单体电压过低2级" => map = map + ("单体电压过低2级#A51_B" -> A51_A2APHEV_B, "单体电压过低2级#A51_W" -> A51_A2APHEV_W, "单体电压过低2级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过低2级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过低2级#A5HEV" -> A5H, "单体电压过低2级#A5HEVAVNT" -> A5H, "单体电压过低2级#A75" -> A75)
          case "单体电压过低3级" => map = map + ("单体电压过低3级#A51_B" -> A51_A2APHEV_B, "单体电压过低3级#A51_W" -> A51_A2APHEV_W, "单体电压过低3级#A2APHEV_B" -> A51_A2APHEV_B, "单体电压过低3级#A2APHEV_W" -> A51_A2APHEV_W, "单体电压过低3级#A5HEV" -> A5H, "单体电压过低3级#A5HEVAVNT" -> A5H, "单体电压过低3级#A75" -> A75)
          case "温差过大" => map = map + ("温差过大#A51_B" -> A51_A2APHEV_B, "温差过大#A51_W" -> A51_A2APHEV_W, "温差过大#A2APHEV_B" -> A51_A2APHEV_B, "温差过大#A2APHEV_W" -> A51_A2APHEV_W, "温差过大#A5HEV" -> A5H, "温差过大#A5HEVAVNT" -> A5H, "温差过大#A75" -> A75)
          // Rows whose level2_name is not listed add nothing to the map.
          case _ =>
        }
      }
    } catch {
      case e: Exception => e.printStackTrace(); println("Mysql连接失败:" + e)
    } finally {
      if (conn != null) conn.close() //断开连接释放资源
    }
    map
  }

}

/**
 * One rule row as read by getRuleBroadcast, with times and event_level kept as strings and names
 * as the comma-joined signal list.
 */
case class RuleData(id: Int, event_code: String, rule_name: String, rule_function: String, times: String, names: String, event_level: String, system_short_name: String)
