/*
 * Runs the signal dictionary API through a full round trip on one row: add, search, edit, read
 * details, list children and fields, search the collection, then delete. A new name from nanoTime
 * on each run keeps repeated runs apart. A second test checks that an edit with a null name
 * returns false.
 */
package com.brimetix.hmdl.normalization.search

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

/** Signal dictionary API against the MariaDB started by bin/services.sh (table from schema.sql). */
class FieldSearchTest {

  @Test
  def dictionaryRoundTrip(): Unit = {
    val pro = FieldSearch.getMysqlOptions()
    val english = s"fs_test_${System.nanoTime()}"
    // addData returns the new row's id, which every later call uses.
    val id = FieldSearch.addData(pro, english, "测试信号", "整车数据", "fs_sub", "number", 1, "int", "tester", "0~100")
    assertTrue(id > 0)

    val found = FieldSearch.searchTable(pro, english, "整车数据", "", 1, 10)
    // The search must find exactly this row; the found text is also the message shown on failure.
    assertTrue(found.startsWith("""{"total":1,"data":[{"id":""" + id), found)

    assertTrue(FieldSearch.editData(pro, id, english, "测试信号2", "整车数据", "fs_sub", "number", 2, "int", "tester", "0~200"))
    assertEquals(Seq(s"$id,$english,测试信号2,整车数据,fs_sub,int,number"), FieldSearch.getDetailsData(pro, id).asScala)
    assertTrue(FieldSearch.getChildrenFieldData(pro, "整车数据").contains("fs_sub"))
    assertTrue(FieldSearch.getFieldData(pro, "signal_english").contains(english))
    assertEquals(Seq(s"$english,测试信号2"), FieldSearch.searchSignalCollection(pro, english, 0).asScala)
    // Mode 1 still finds the name when the underscores are replaced by spaces, and returns only
    // the English name.
    assertEquals(Seq(english), FieldSearch.searchSignalCollection(pro, english.replace("_", " "), 1).asScala)

    FieldSearch.deleteData(pro, id)
    // After deletion the details come back empty.
    assertTrue(FieldSearch.getDetailsData(pro, id).isEmpty)
  }

  @Test
  def editDataWithANullFieldGivesFalse(): Unit = {
    assertFalse(FieldSearch.editData(FieldSearch.getMysqlOptions(), 1, null, "", "", "", "", 1, "", "", ""))
  }
}
