/*
 * Reads and writes rows of one MySQL table of signal records, with English and Chinese names,
 * category, sub_type, data class and type, creator and valid range. Every public method opens its
 * own JDBC connection from the url, user, password and table keys in a Properties object like the
 * one getMysqlOptions builds, and closes it before returning. Three implicit classes add helpers:
 * positional parameter binding on PreparedStatement, scalar and JSON conversion on ResultSet, and
 * the empty-filter switch on String. Inside each try block, errors become a fallback result
 * (false, -1, the JSON text null, or the list gathered so far) instead of propagating.
 */
package com.brimetix.hmdl.normalization.search

import java.sql.{Connection, DriverManager, PreparedStatement, ResultSet, Statement}
import java.util.Properties

import com.mysql.jdbc.Driver
import net.liftweb.json.{JField, _}
import org.apache.commons.lang3.StringUtils
import org.apache.log4j.Logger

import scala.collection.mutable.ListBuffer

object FieldSearch {
  /**
   * Only editData logs through this; the other methods print to stdout or stack traces to stderr.
   */
  @transient lazy val log: Logger = org.apache.log4j.Logger.getLogger(getClass)

  /**
   * Runs a fixed sequence against the live table: search, insert, search again, edit the new row,
   * search by name, then edit row id 1 and print whether any row was updated.
   */
  def main(args: Array[String]): Unit = {

    val pro = getMysqlOptions()
    searchTable(pro, "switch", "整车数据", "", 1, 10)
    val id: Int = addData(pro, "test1", "test2", "test3", "test4", "test5", 1, "test6", "test7", "test8")
    searchTable(pro, "switch", "整车数据", "", 1, 10)
    editData(pro, id, "test1", "test_edit2", "test_edit3", "test_edit4", "test_edit5", 1, "test_edit6", "test_edit7", "test_edit8")
    searchTable(pro, "test1", "", "", 1, 10)
    val res = editData(pro, 1, "0", "1", "1", "1", "1", 12, "1", "2", "3")
    println(res)
  }

  implicit class StatementUtility(statement: PreparedStatement) {
    /**
     * Binds each argument to the 1-based placeholder at its position, so the argument order must
     * match the SQL. An Int goes through setInt and a String through setString; a null or any
     * other type matches neither case and throws a MatchError.
     */
    def setParameters(args: Any*): Unit = {
      args.zipWithIndex.foreach {
        case (v: Int, idx) => statement.setInt(idx + 1, v)
        case (v: String, idx) => statement.setString(idx + 1, v)
      }
    }
  }

  /**
   * Returns true only when executeUpdate reports at least one affected row, so an id with no row
   * gives false.
   */
  def editData(pro: Properties, id: Int, signal_english: String, signal_chinese: String, category: String, sub_type: String, field_type: String,
               data_class: Int, data_type: String, create_user: String, valid_value_range: String): Boolean = {

    val conn = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))

    val sqlSet =
      s"""UPDATE ${pro.getProperty("table")} SET
         |signal_english = ?,
         |signal_chinese = ?,
         |category = ?,
         |sub_type = ?,
         |field_type = ?,
         |data_class = ?,
         |data_type = ?,
         |create_user = ?,
         |valid_value_range = ?
         |WHERE id = ?
         |""".stripMargin
    val ps = conn.prepareStatement(sqlSet)
    try {
      // The id comes last because its placeholder, in the WHERE clause, follows the nine SET
      // columns.
      ps.setParameters(signal_english, signal_chinese, category, sub_type, field_type, data_class, data_type, create_user, valid_value_range, id)
      val is_ok = ps.executeUpdate() > 0
      log.info(s"""editData $signal_english ${if (is_ok) "OK" else "error"}""")
      is_ok
    } catch {
      // This untyped case catches any Throwable; ps and conn are still closed by the finally
      // block.
      case e =>
        e.printStackTrace()
        false
    } finally {
      ps.close()
      conn.close()
    }
  }

  /**
   * Builds the keys that every other method reads: url, user, password and the fully qualified
   * table name put into the SQL text.
   */
  def getMysqlOptions(): Properties = {

    val url = "jdbc:mysql://db-host.example:3306/brimetix_hmdl?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000 "
    val userName = "root"
    val password = "<password>"
    val driver = "com.mysql.cj.jdbc.Driver"
    val table = "brimetix_hmdl.signal_collection"
    val properties = new Properties()
    properties.setProperty("url", url)
    properties.setProperty("user", userName)
    properties.setProperty("password", password)
    properties.setProperty("driver", driver)
    properties.setProperty("table", table)
    properties
  }

  def addData(pro: Properties, signal_english: String, signal_chinese: String, category: String, sub_type: String, field_type: String,
              data_class: Int, data_type: String, create_user: String, valid_value_range: String): Int = {

    val conn = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))

    val sql =
      s"""INSERT INTO ${pro.getProperty("table")}(signal_english,signal_chinese,category,sub_type,data_class,field_type,data_type,create_user,valid_value_range)
         |VALUES (?,?,?,?,?,?,?,?,?) """.stripMargin
    // RETURN_GENERATED_KEYS is needed, or getGeneratedKeys below would have no id to return.
    val ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
    try {
      // data_class is bound before field_type here, matching the column list of the INSERT rather
      // than the parameter list of the method.
      ps.setParameters(signal_english, signal_chinese, category, sub_type, data_class, field_type, data_type, create_user, valid_value_range)

      ps.executeUpdate()
      println(s"addData $signal_english OK")
      ps.getGeneratedKeys.getScalar
    } catch {
      case e =>
        e.printStackTrace()
        -1
    } finally {
      ps.close()
      conn.close()
    }
  }

  implicit class ResultSetUtility(set: ResultSet) {
    implicit private val formats = DefaultFormats

    /**
     * Reads the first column of the first row. The result of next() is ignored, so an empty set
     * makes getInt throw, which the callers' catch blocks handle.
     */
    def getScalar: Int = {
      set.next()
      set.getInt(1)
    }

    /**
     * Builds one JSON object per row, keyed by column name: integer-type columns become JInt and
     * character-type columns JString. A column of any other SQL type, such as a date, throws a
     * MatchError. For example, a row with id 5 and signal_english "abc" yields
     * {"id":5,"signal_english":"abc",...}.
     */
    def toJArray: JArray = {
      val metaData = set.getMetaData
      val objects = ListBuffer[JValue]()
      while (set.next()) {
        objects += JObject((1 to metaData.getColumnCount).map(idx => {

          val columnName: String = metaData.getColumnName(idx)
          JField(columnName, metaData.getColumnType(idx) match {
            case java.sql.Types.INTEGER | java.sql.Types.TINYINT | java.sql.Types.SMALLINT =>
              JInt(set.getInt(idx))
            case java.sql.Types.NCHAR | java.sql.Types.NVARCHAR | java.sql.Types.CHAR | java.sql.Types.VARCHAR =>
              JString(set.getString(idx))
          })
        }).toList)

      }

      JArray(objects.toList)
    }
  }

  implicit class StringUtility(str: String) {
    /**
     * An empty or null string gives "1=1", which makes the surrounding OR true so the filter is
     * ignored; any other value gives "1=0", so only rows equal to the bound value pass.
     */
    def toBooleanSql: String = {
      if (StringUtils.isEmpty(str)) "1=1" else "1=0"
    }
  }

  /**
   * Returns compact JSON {"total":n,"data":[...]} for one 1-based page, or the text null on any
   * exception.
   */
  def searchTable(pro: Properties, name: String, category: String, sub_type: String, page: Int, size: Int): String = {

    var connection: Connection = null
    var preparedStatement: PreparedStatement = null
    var preparedStatementCnt: PreparedStatement = null
    var resultSet: ResultSet = null
    var cntSet: ResultSet = null

    try {
      connection = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))

      // An empty name gives "%%", which matches every non-null value in the three searched
      // columns.
      val nameLike = s"%$name%"
      val querySql =
        s"""SELECT id,signal_english,signal_chinese,category,sub_type,data_class,field_type,data_type,create_user,valid_value_range
           |FROM ${pro.getProperty("table")}
           |WHERE (signal_english like ? or signal_chinese like ? or create_user like ? )
           |AND ((category = ? or ${category.toBooleanSql}) and (sub_type = ? or ${sub_type.toBooleanSql}))
           |LIMIT $size OFFSET ${(page - 1) * size}
           |""".stripMargin
      preparedStatement = connection.prepareStatement(querySql)
      preparedStatement.setParameters(nameLike, nameLike, nameLike, category, sub_type)
      resultSet = preparedStatement.executeQuery()

      // Uses the same filters as the page query but no LIMIT, so total counts every match, not
      // just those on this page.
      val cntQuery =
        s"""select count(1) as cnt
           |from ${pro.getProperty("table")}
           |where (signal_english like ? or signal_chinese like ? or create_user like ?)
           | and ((category = ? or ${category.toBooleanSql}) and (sub_type = ? or ${sub_type.toBooleanSql})) """.stripMargin
      preparedStatementCnt = connection.prepareStatement(cntQuery)
      preparedStatementCnt.setParameters(nameLike, nameLike, nameLike, category, sub_type)
      cntSet = preparedStatementCnt.executeQuery()
      // Both result sets are still open on the one connection at this point; the count is read
      // first, then the page rows are converted.
      val json = JObject(JField("total", JInt(cntSet.getScalar)) :: JField("data", resultSet.toJArray) :: Nil)
      JsonAST.compactRender(json)
    } catch {
      case e: Exception =>
        e.printStackTrace
        JsonAST.compactRender(JNull)
    } finally {
      // Each resource is null-checked because a failure may happen before later ones are created.
      if (resultSet != null) resultSet.close()
      if (cntSet != null) cntSet.close()
      if (preparedStatement != null) preparedStatement.close()
      if (preparedStatementCnt != null) preparedStatementCnt.close()
      if (connection != null) connection.close()
    }
  }

  /**
   * Returns each row with the given id as one comma-joined string of seven columns; a SQL NULL
   * column appears as the text null.
   */
  def getDetailsData(pro: Properties, id: Int): java.util.List[String] = {
    val list = new java.util.ArrayList[String]
    val classOfDriver = classOf[Driver]
    var connection: Connection = null
    try {
      connection = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))
      val statement = connection.createStatement
      // id is an Int, so interpolating it puts only a numeric literal into the query.
      val resultSet = statement.executeQuery(s"select id,signal_english,signal_chinese,category,sub_type,data_type,field_type from ${pro.getProperty("table")} where id = ${id}")
      while (resultSet.next()) {
        val line =
          Seq(resultSet.getString("id"), resultSet.getString("signal_english"), resultSet.getString("signal_chinese"),
            resultSet.getString("category"), resultSet.getString("sub_type"), resultSet.getString("data_type"),
            resultSet.getString("field_type")).mkString(",")
        list.add(line)
      }
    } catch {
      // On error the list is returned with whatever rows were added before the failure.
      case e: Exception => e.printStackTrace
    } finally {
      if (connection != null) connection.close()
    }
    list
  }

  def deleteData(pro: Properties, id: Int): Unit = {
    val conn = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))
    // With auto-commit off, the delete takes effect only at the commit below.
    conn.setAutoCommit(false)
    val sql = s"delete from ${pro.getProperty("table")} where id = ?"
    val ps = conn.prepareStatement(sql)
    try {
      ps.setInt(1, id)
      ps.execute()
      conn.commit()
    } catch {
      // Exceptions are swallowed without output, so the caller cannot tell whether the row was
      // deleted.
      case e: Exception =>
    } finally {
      ps.close()
      conn.close()
    }
  }

  /**
   * Lists the distinct sub_type values stored under the given category.
   */
  def getChildrenFieldData(pro: Properties, str: String): java.util.List[String] = {
    val list = new java.util.ArrayList[String]
    val classOfDriver = classOf[Driver]
    var connection: Connection = null
    try {
      connection = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))
      val statement = connection.prepareStatement(s"select distinct sub_type from ${pro.getProperty("table")} where  category = ?")
      statement.setString(1, str)
      val resultSet = statement.executeQuery()
      while (resultSet.next()) {
        list.add(resultSet.getString("sub_type"))
      }
    } catch {
      case e: Exception => e.printStackTrace
    } finally {
      if (connection != null) connection.close()
    }
    list

  }

  /**
   * Lists the distinct values of a column the caller names. The name cannot be bound as a
   * parameter, so it is quoted into the SQL text and aliased as field for reading.
   */
  def getFieldData(pro: Properties, field: String): java.util.List[String] = {
    val list = new java.util.ArrayList[String]
    val classOfDriver = classOf[Driver]
    var connection: Connection = null
    try {
      connection = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))
      val statement = connection.createStatement
      val resultSet = statement.executeQuery(s"select distinct ${quoteIdentifier(connection, field)} as field from ${pro.getProperty("table")}")
      while (resultSet.next()) {
        list.add(resultSet.getString("field"))
      }
    } catch {
      case e: Exception => e.printStackTrace
    } finally {
      if (connection != null) connection.close()
    }
    list
  }

  /**
   * Wraps the name in the driver's identifier quote and doubles any embedded quote; with a
   * backtick quote, x`y becomes `x``y`. The trim turns the single-space value JDBC uses for "no
   * quoting" into an empty quote, leaving the name bare.
   */
  private def quoteIdentifier(connection: Connection, name: String): String = {
    val quote = connection.getMetaData.getIdentifierQuoteString.trim
    quote + name.replace(quote, quote + quote) + quote
  }

  def searchSignalCollection(pro: Properties, name: String, nameStyle: Int): java.util.List[String] = {
    val list = new java.util.ArrayList[String]
    val classOfDriver = classOf[Driver]
    var connection: Connection = null
    // Each space becomes a wildcard, so "door lock" matches any value containing "door" followed
    // later by "lock".
    val res = name.replaceAll(" ", "%")
    try {
      connection = DriverManager.getConnection(pro.getProperty("url"), pro.getProperty("user"), pro.getProperty("password"))
      // Style 1 searches English names only, style 0 searches both names and returns
      // "english,chinese" pairs, and any other style returns an empty list.
      if (nameStyle == 1) {
        val statement = connection.prepareStatement(s"select signal_english from ${pro.getProperty("table")} where signal_english like ?")
        statement.setParameters(s"%${res}%")
        val resultSet = statement.executeQuery()
        while (resultSet.next()) {
          list.add(resultSet.getString("signal_english"))
        }
      } else if (nameStyle == 0) {
        val statement = connection.prepareStatement(s"select signal_english,signal_chinese from ${pro.getProperty("table")} where signal_english like ? or signal_chinese like ?")
        statement.setParameters(s"%${res}%", s"%${res}%")
        val resultSet = statement.executeQuery()
        while (resultSet.next()) {
          val line =
            Seq(resultSet.getString("signal_english"), resultSet.getString("signal_chinese")).mkString(",")
          list.add(line)
        }
      }
    } catch {
      case e: Exception => e.printStackTrace
    } finally {
      if (connection != null) connection.close()
    }
    list
  }
}
