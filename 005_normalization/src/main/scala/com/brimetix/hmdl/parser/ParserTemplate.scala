/*
 * Reads a validated frame into JSON by walking the template's elements in document order with one
 * Reader, so each element consumes bytes where the previous one stopped. Values already read form
 * a stack of scopes, and size, count and when look names up there. Any failure, such as an unknown
 * name, a missing count, a bad type or a read past the frame, makes the result "{}".
 */
package com.brimetix.hmdl.parser

import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files

import com.brimetix.hmdl.parser.ParserUtils.{Reader, frame}
import net.liftweb.json._

import scala.util.Try
import scala.xml.{Elem, Node, XML}

/**
 * 按协议模版(parser.xml)把一帧报文解析为一个JSON对象. 模版元素按顺序读取:
 * field(name, length, type=uint|int|string|time), object(name, 子元素; size=长度字段名),
 * list(name, count=个数字段名; 有子元素时为对象数组, 否则为 length/type 的数值数组),
 * blocks(block id/name: 按类型编号重复读取信息块, 直到所在 object 结束或遇到未知编号).
 * 任一元素可带 when=字段名 in=取值列表, 不满足时跳过. 报文不合法时返回 "{}"
 */
object ParserTemplate {

  def parse2Json(bytes: Array[Int], template: File): String = {
    // A directory is taken to hold parser.xml; the template file is read whole on every call.
    val file = if (template.isDirectory) new File(template, "parser.xml") else template
    parse2Json(bytes, new String(Files.readAllBytes(file.toPath), StandardCharsets.UTF_8))
  }

  def parse2Json(bytes: Array[Int], templateXml: String): String =
    // At the outermost level blocks may run up to the full frame length.
    frame(bytes).flatMap(f => Try(compactRender(obj(new Reader(f), XML.loadString(templateXml), Nil, f.length))).toOption)
      .getOrElse("{}")

  private def obj(r: Reader, node: Node, scope: List[Map[String, JValue]], end: Int): JObject =
    // The fields read so far become the innermost scope for the next sibling, so later elements
    // can refer to earlier ones; with duplicate names toMap keeps the last one.
    JObject(node.child.toList.collect { case e: Elem => e }.foldLeft(List.empty[JField]) { (fields, e) =>
      fields ++ element(r, e, fields.map(f => f.name -> f.value).toMap :: scope, end)
    })

  private def element(r: Reader, e: Elem, scope: List[Map[String, JValue]], end: Int): List[JField] = {
    def attr(a: String) = e.attribute(a).map(_.text)
    // 前面已读字段的值, 由内向外查找
    def num(a: String) = attr(a).map(field => scope.flatMap(_.get(field)).head match { case JInt(v) => v.toInt })
    val name = e \@ "name"
    val (start, size) = (r.pos, num("size"))
    val fields =
      // With when="command" in="2,3", the element is read only if command is 2 or 3; a skipped
      // element reads no bytes, though a size still moves pos.
      if (num("when").exists(v => !(e \@ "in").split(",").map(_.trim.toInt).contains(v))) Nil
      else e.label match {
        case "field" => List(JField(name, value(r, e)))
        // A sized object limits its blocks to start+size; an unsized one inherits the enclosing
        // end.
        case "object" => List(JField(name, obj(r, e, scope, size.map(start + _).getOrElse(end))))
        case "list" => List(JField(name, JArray(List.fill(num("count").get)(
          if (e.child.exists(_.isInstanceOf[Elem])) obj(r, e, scope, end) else value(r, e)))))
        case "blocks" => blocks(r, e, scope, end)
      }
    // Forces pos to start+size, skipping unread bytes or stepping back if more was read; with size
    // 10 and 7 bytes read, 3 are skipped.
    size.foreach(s => r.pos = start + s)
    fields
  }

  private def blocks(r: Reader, e: Elem, scope: List[Map[String, JValue]], end: Int): List[JField] =
    if (r.pos >= end) Nil
    else (e \ "block").find(b => Integer.decode(b \@ "id").intValue == r.f(r.pos)) match {
      case Some(b) =>
        // The type byte is consumed only when a block matches.
        r.pos += 1
        val block = JField(b \@ "name", obj(r, b, scope, end))
        block :: blocks(r, e, scope, end)
      case None => Nil
    }

  private def value(r: Reader, e: Elem): JValue = {
    val n = (e \@ "length").toInt
    // The type defaults to uint; any other unknown type fails the match and the result becomes
    // "{}".
    e.attribute("type").map(_.text).getOrElse("uint") match {
      case "string" => JString(r.str(n))
      case "int" => JInt(r.s(n))
      case "time" => JInt(r.time())
      case "uint" => JInt(r.u(n))
    }
  }
}
