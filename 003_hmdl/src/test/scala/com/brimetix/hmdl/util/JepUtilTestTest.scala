/*
 * Checks the two lines JepUtilTest.main prints, and JepUtil.parse: true for a bound expression
 * that holds, and IllegalArgumentException for a missing variable or a malformed operator. It also
 * checks that four threads sharing one instance keep their own results.
 */
package com.brimetix.hmdl.util

import java.io.ByteArrayOutputStream

import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows, assertTrue}
import org.junit.jupiter.api.Test

class JepUtilTestTest {
  @Test
  def printsTheOrAndTheAndExpression(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(JepUtilTest.main(Array()))
    assertEquals(Seq("true", "false"), out.toString.split("\\R").toSeq)
  }

  @Test
  def aBrokenOrUnboundExpressionThrowsAndSharedCallsKeepTheirValues(): Unit = {
    val jep = new JepUtil
    assertTrue(jep.parse("soc<20", Map("soc" -> "15")))
    assertThrows(classOf[IllegalArgumentException], () => jep.parse("soc<20", Map("voltage" -> "12")))
    assertThrows(classOf[IllegalArgumentException], () => jep.parse("soc<<20", Map("soc" -> "15")))
    // tasks of one executor share the parser (EnCustomEventImpl holds one)
    val ok = new java.util.concurrent.atomic.AtomicInteger
    val tasks = (1 to 4).map(i => new Thread(() =>
      if ((1 to 2000).forall(_ => jep.parse("soc<20", Map("soc" -> (10 * i).toString)) == (i < 2))) ok.incrementAndGet()))
    tasks.foreach(_.start())
    tasks.foreach(_.join())
    assertEquals(4, ok.get)
  }
}
