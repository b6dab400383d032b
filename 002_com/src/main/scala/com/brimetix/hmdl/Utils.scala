/*
 * JDBC helpers: each method prepares the query on the given connection, lets the caller's set
 * function bind parameters, runs it, then closes the statement and connection in finally. Each
 * Connection passed in serves one call; getCon opens a fresh one. Only getOneRS can leave them
 * open, through its two flags.
 */
package com.brimetix.hmdl

import java.sql.{Connection, DriverManager, PreparedStatement, ResultSet}

import scala.collection.mutable.ListBuffer
import scala.util.Try
object Utils {

  /**
   * Collects one converted row per next(); an empty result gives Nil, and the connection still
   * closes if set or convert throws.
   */
  def getList[T](query:String,con:Connection,set: (PreparedStatement) => Unit,convert:(ResultSet)=>T):List[T]={
    val statement = con.prepareStatement(query)
    try{
      set(statement)

      val resultSet = statement.executeQuery()

      val result = ListBuffer.empty[T]
      while (resultSet.next()){
        result += convert(resultSet)
      }

      result.toList
    }finally {
      statement.close()
      con.close()
    }
  }
  /**
   * Only the first row is checked; the returned ResultSet already sits on it, so callers read
   * columns without calling next().
   */
  def getOneRS(query:String, con:Connection, set: (PreparedStatement) => Unit,statementClose:Boolean=true,closeConn:Boolean=true):Option[ResultSet]={
    val statement = con.prepareStatement(query)
    try{
      set(statement)
      val resultSet = statement.executeQuery()
      val exist = resultSet.next()
      if (exist)
        Option(resultSet)
      else None
    }finally {
      if (statementClose) statement.close()
      if (closeConn) con.close()
    }
  }

  /**
   * Converts only the first row; any later rows are ignored.
   */
  def getOne[T](query:String,con:Connection,set: PreparedStatement => Unit, convert:ResultSet=>T):Option[T]={
    val statement = con.prepareStatement(query)
    try{
      set(statement)
      val resultSet = statement.executeQuery()
      val exist = resultSet.next()
      if (exist)
        Option(convert(resultSet))
      else None
    }finally {
      statement.close()
      con.close()
    }
  }

  def update[T](insert:String,con:Connection,set: (PreparedStatement) => Unit):Int={
    val statement = con.prepareStatement(insert)
    try{
      set(statement)
      // Returns the affected-row count from executeUpdate.
      statement.executeUpdate()
    }finally {
      statement.close()
      con.close()
    }
  }
  def getCon(url:String="jdbc:mysql://db-host.example:3306/app_db?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 ",
             user:String="root",
             password:String="<password>"):Option[Connection]={
    val driver="com.mysql.cj.jdbc.Driver"
    Class.forName(driver)
    // A missing driver class throws from Class.forName above; only a failed getConnection becomes
    // None.
    Try{
      Option(DriverManager.getConnection(url,user,password))
    }.getOrElse(None)
  }

}
