/*
 * Frame extraction and a sequential big-endian reader, used by both packet parsers.
 */
package com.brimetix.hmdl.parser

import java.time.{LocalDateTime, ZoneOffset}

object ParserUtils {

  implicit class byteUtil(val b: Byte) extends AnyVal {
    // 0..255
    def toUnsigned(): Int = b & 0xFF
  }

  /**
   * 从缓冲区截出一帧: "##", 命令, 应答, 17字节VIN, 加密方式, 2字节数据长度, 数据单元, BCC.
   * 数据长度之后的字节(BytesWritable.getBytes 的填充)被忽略; 起始符, 长度或BCC不对时为 None
   */
  private[parser] def frame(bytes: Array[Int]): Option[Array[Int]] =
    // The frame is 25 bytes plus the big-endian length at bytes 22–23, e.g. 0x0064 gives 125;
    // shorter buffers fail the second filter. BCC is the XOR of every byte from index 2 up to, not
    // including, the last.
    Option(bytes).filter(b => b.length >= 25 && b(0) == '#' && b(1) == '#')
      .map(b => b.take(25 + (b(22) << 8 | b(23))))
      .filter(f => f.length == 25 + (f(22) << 8 | f(23)) && f.slice(2, f.length - 1).fold(0)(_ ^ _) == f.last)

  /**
   * 按位置顺序读取一帧, 多字节数值为大端
   */
  private[parser] class Reader(val f: Array[Int]) {
    var pos = 0

    def u(n: Int): Long = {
      // Big-endian: bytes 01 02 give 258.
      val v = (pos until pos + n).foldLeft(0L)((v, i) => v << 8 | f(i))
      pos += n
      v
    }

    // 有符号(补码), 如经纬度(百万分之一度)
    def s(n: Int): Long = {
      val v = u(n)
      // Two's complement: n=4 with v=0xFFFFFFFF, which is ≥ 2^31, gives v−2^32 = −1.
      if (v >= (1L << (8 * n - 1))) v - (1L << (8 * n)) else v
    }

    /**
     * Each byte becomes one char by its code.
     */
    def str(n: Int): String = (0 until n).map(_ => u(1).toChar).mkString

    // 年月日时分秒各1字节(年为2000起), GMT+8, 转为毫秒时间戳
    def time(): Long = LocalDateTime.of(2000 + u(1).toInt, u(1).toInt, u(1).toInt, u(1).toInt, u(1).toInt, u(1).toInt)
      .toInstant(ZoneOffset.ofHours(8)).toEpochMilli
  }

}
