/*
 * Loads a test source, transform and sink by class name through reflection, the way plugins are
 * found, then chains them on a local session: the source's first cell is 1, the transform yields
 * columns test and test22, and the sink prints its options.
 */
package com.brimetix.hmdl.dw.plugin

import com.brimetix.hmdl.dw.transforms.{TSink, TestSink}
import org.apache.spark.sql.SparkSession
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class PluginTest {
  @Test def testPlugins(): Unit = {
    SparkSession.builder.master("local[2]").getOrCreate()
    val df = Class.forName(classOf[TestSource].getName).newInstance().asInstanceOf[TSource].read(Map("k" -> "v"))
    assertEquals(1, df.head.getInt(0))
    val plugged = Class.forName(classOf[TestPluginTransform].getName).newInstance().asInstanceOf[TPluginTransform].transform(df, Map.empty)
    assertEquals(List("test", "test22"), plugged.columns.toList)
    val out = new java.io.ByteArrayOutputStream()
    Console.withOut(out)(Class.forName(classOf[TestSink].getName).newInstance().asInstanceOf[TSink].sink(plugged, Map("k" -> "v")))
    // "(k,v)" is how Scala prints the single option entry as a tuple.
    assertTrue(out.toString("UTF-8").contains("(k,v)"))
  }
}
