/*
 * Runs DataCheck_Test.main with console output captured and checks the comma-joined values printed
 * on the last line.
 */
package test

import java.io.ByteArrayOutputStream

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DataCheckTest {

  @Test
  def searchesStoredResultsThenPrintsTheJoinedValues(): Unit = {
    val out = new ByteArrayOutputStream()
    Console.withOut(out)(DataCheck_Test.main(Array()))
    assertEquals("3.65,3.65,3.65,3.65,3.66", out.toString.trim.split("\n").last.trim)
  }
}
