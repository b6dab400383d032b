/*
 * Evaluates two conditions with JepUtil.parse against one shared map of readings and prints each
 * Boolean result.
 */
package com.brimetix.hmdl.util

/**
  * @Title: JepUtilTest
  * @Package com.brimetix.hmdl.util
  */
object JepUtilTest {
  def main(args: Array[String]): Unit = {
    val jepUtil = new JepUtil
    try {
      // The repeated soc key leaves one entry; voltage-controlVoltage is 10, so the || form prints
      // true and the && form prints false.
      val kvs = Map[String, String]("soc" -> "20", "voltage" -> "76", "controlVoltage" -> "66", "soc" -> "20")
      var exp = "soc==20.0||voltage-controlVoltage<10"
      println(jepUtil.parse(exp, kvs))
      exp = "soc==20.0&&voltage-controlVoltage<10"
      println(jepUtil.parse(exp, kvs))
    } catch {
      case e: Exception =>

    }
  }
}
