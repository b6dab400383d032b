package com.brimetix.hmdl.util

import java.io.ByteArrayOutputStream

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JepUtilTestTest {
  @Test
  def printsTheOrAndTheAndExpression(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(JepUtilTest.main(Array()))
    assertEquals(Seq("true", "false"), out.toString.split("\\R").toSeq)
  }
}
