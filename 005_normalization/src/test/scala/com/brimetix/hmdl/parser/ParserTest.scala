/*
 * Tests ParserA101TU and ParserTemplate against frames that Frames encodes from a known packet.
 * Parsing must return the packet and ignore trailing bytes. The XML template, read from the file
 * or from one line of text, must give the same JSON as the packet's own fields, and a frame that
 * is broken must give None.
 */
package com.brimetix.hmdl.parser

import java.io.File

import com.brimetix.hmdl.parser.ParserA101TU.parsePacket
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.io.Source

class ParserTest {
  private val packet = Frames.realtime(veh_spd = 3200, soc = 127, lon = -73985700, lat = 40748400)
  /**
   * 40 extra 0x23 bytes after the frame, which parsing must ignore.
   */
  private val padded = Frames.encode(packet) ++ Array.fill(40)(0x23)

  @Test
  def parsePacketDecodesTheFrameAndIgnoresPadding(): Unit = {
    assertEquals(Some(packet), parsePacket(padded))
  }

  @Test
  def parse2JsonByTheShippedTemplateGivesTheSameValues(): Unit = {
    implicit val formats: Formats = DefaultFormats
    // The expected JSON comes from the packet's case-class fields, so the template's output names
    // must match them.
    val expected = parse(compactRender(Extraction.decompose(packet)))
    val template = new File(getClass.getResource("/parser.xml").toURI)
    assertEquals(expected, parse(ParserTemplate.parse2Json(padded, template)))
    val oneLine = Source.fromFile(template, "UTF-8").getLines().mkString("")
    assertEquals(expected, parse(ParserTemplate.parse2Json(padded, oneLine)))
  }

  @Test
  def malformedFramesGiveNone(): Unit = {
    val frame = Frames.encode(packet)
    // A wrong check byte, a truncated frame and a bad first start byte must each give None.
    assertEquals(None, parsePacket(frame.updated(frame.length - 1, frame.last ^ 1)))
    assertEquals(None, parsePacket(frame.dropRight(1)))
    assertEquals(None, parsePacket(frame.updated(0, 0x24)))
  }
}
