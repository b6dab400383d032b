/*
 * Tests the SQL functions that Spark.main registers: a province, city and district lookup that
 * returns a struct, and the date conversions. It then checks that Spark.writeGeo writes an
 * s2_admin.bin file. Read back, that file is an array of (Long, Admin) pairs that must equal the
 * map Spark.readGeo returns.
 */
package com.brimetix.hmdl.common

import java.io.{File, FileInputStream, ObjectInputStream}

import org.apache.spark.sql.{Row, SparkSession}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class SparkTest {
  @Test def sqlFunctions(): Unit = {
    // Creates a local two-thread session first, so any getOrCreate call later in this JVM returns
    // this active session.
    SparkSession.builder.master("local[2]").getOrCreate()
    Spark.main(Array())
    val r = Spark.session.sql("select province_city_district(116, 40), province_city_district(121.47, 31.23), " +
      "yyyyMMdd(yyyyMMddHHmmss2long('2019-11-23 10:00:00')), s2yyyyMMdd('2019-11-23 10:00:00')").head
    assertEquals(Row("北京市", "北京市", "门头沟区"), r.getStruct(0))
    // The second point yields a null struct rather than a row of names.
    assertTrue(r.isNullAt(1))
    assertEquals("20191123", r.getString(2))
    assertEquals("20191123", r.getString(3))

    // the shipped s2_admin.bin is what writeGeo makes from the /s2_admin parquet
    Spark.writeGeo(Spark.session)
    val in = new ObjectInputStream(new FileInputStream("s2_admin.bin"))
    // The finally block closes the stream and deletes the file, so the test leaves no copy in the
    // working directory.
    try assertEquals(Spark.readGeo, in.readObject().asInstanceOf[Array[(Long, Admin)]].toMap)
    finally { in.close(); new File("s2_admin.bin").delete() }
  }
}
