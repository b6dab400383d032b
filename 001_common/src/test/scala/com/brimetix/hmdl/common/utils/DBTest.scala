/*
 * Runs DB's helpers against a live database. It creates a scratch table, inserts two rows and
 * reads them back three ways: as a list, as a single optional value and as an open ResultSet. It
 * then drops the table and checks that getCon on an unreachable port yields None.
 */
package com.brimetix.hmdl.common.utils

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DBTest {
  @Test def appDb(): Unit = {
    // This is a def, not a val, so each use of con asks DB.getCon for a new connection.
    def con = DB.getCon().get
    DB.insert("create table if not exists db_test (id int primary key, name varchar(20))", con, _ => {})
    try {
      DB.insert("delete from db_test", con, _ => {})
      // insert returns the affected row count, which is 1 for this single-row insert.
      assertEquals(1, DB.insert("insert into db_test values (?, ?)", con, s => { s.setInt(1, 1); s.setString(2, "a") }))
      DB.insert("insert into db_test values (?, ?)", con, s => { s.setInt(1, 2); s.setString(2, "b") })
      assertEquals(List("a", "b"), DB.getList("select name from db_test order by id", con, convert = _.getString(1)))
      assertEquals(Some("b"), DB.getOne("select name from db_test where id = ?", con, _.setInt(1, 2), _.getString(1)))
      assertEquals(None, DB.getOne("select name from db_test where id = ?", con, _.setInt(1, 3), _.getString(1)))
      val c = con
      // With statementClose and closeConn both false, the ResultSet stays readable after getOneRS
      // returns; the test keeps the connection in c and closes it itself.
      val rs = DB.getOneRS("select name from db_test where id = ?", c, _.setInt(1, 1), statementClose = false, closeConn = false)
      assertEquals("a", rs.get.getString(1))
      c.close()
    } finally DB.insert("drop table db_test", con, _ => {})
    assertEquals(None, DB.getCon("jdbc:mysql://127.0.0.1:1/app_db"))
  }
}
