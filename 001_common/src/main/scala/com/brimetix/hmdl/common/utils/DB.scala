/*
 * JDBC helpers that each prepare one SQL statement on a given connection, bind its parameters
 * through the caller's set function, run it, and release resources in a finally block. The
 * connection is closed after each call unless getOneRS is told otherwise, so one connection serves
 * only one call. getCon supplies connections as an Option.
 */
package com.brimetix.hmdl.common.utils

import java.sql.{Connection, DriverManager, PreparedStatement, ResultSet}

import scala.collection.mutable.ListBuffer
import scala.util.Try

object DB {
  /**
   * Reads rows in cursor order and maps each with convert. The default set binds nothing. No rows
   * gives an empty list.
   */
  def getList[T](query: String, con: Connection, set: PreparedStatement => Unit = s => {},
                 convert: ResultSet => T): List[T] = {
    val statement = con.prepareStatement(query)
    try {
      set(statement)
      val resultSet = statement.executeQuery()
      val result = ListBuffer[T]()
      while (resultSet.next()) {
        result += convert(resultSet)
      }
      result.toList
    } finally {
      statement.close()
      con.close()
    }
  }

  /**
   * Returns the ResultSet on its first row, or None. Pass false for both flags to keep the
   * statement and connection open while reading it.
   */
  def getOneRS(query: String, con: Connection, set: PreparedStatement => Unit,
               statementClose:Boolean=true,closeConn:Boolean=true): Option[ResultSet] = {
    val statement = con.prepareStatement(query)
    try {
      set(statement)
      val resultSet = statement.executeQuery()
      val exist = resultSet.next
      if (exist) Option(resultSet)
      else Option.empty
    } finally {
      if(statementClose){
        statement.close()
      }
      if(closeConn){
        con.close()
      }
    }
  }

  def getOne[T](query: String, con: Connection, set: PreparedStatement => Unit,
                convert: ResultSet => T): Option[T] = {
    val statement = con.prepareStatement(query)
    try {
      set(statement)
      val resultSet = statement.executeQuery()
      val exist = resultSet.next
      // Only the first row is converted. Any further rows are ignored.
      if (exist) Option(convert(resultSet))
      else Option.empty
    } finally {
      statement.close()
      con.close()
    }
  }

  def insert[T](insert: String, con: Connection, set: PreparedStatement => Unit): Int = {
    val statement = con.prepareStatement(insert)
    try {
      set(statement)
      // Returns the affected-row count reported by executeUpdate.
      statement.executeUpdate()
    } finally {
      statement.close()
      con.close()
    }
  }

  def getCon(url: String = "jdbc:mysql://db.example:3306/app_db?" +
    "characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
                      user: String = "root", password: String = "CHANGE_ME"): Option[Connection] = {
    val driver = "com.mysql.cj.jdbc.Driver"
    Class.forName(driver)
    // Exceptions from getConnection become None. A missing driver class still throws from
    // Class.forName above.
    Try {
      Option(DriverManager.getConnection(url, user, password))
    }.getOrElse(Option.empty)
  }
}
