/*
 * Tests the scheduled check Check.run, which must pick up today's directory under a saved config's
 * path and store its result. Also tests Check.file2df on a SequenceFile whose second record is a
 * truncated frame.
 */
package com.brimetix.hmdl.quality.yundu

import java.io.File
import java.util.Calendar

import com.brimetix.hmdl.normalization.utils.Transform.CalendarUtils
import com.brimetix.hmdl.parser.Frames
import com.brimetix.hmdl.parser.Frames.realtime
import com.brimetix.hmdl.quality.{Db, Packets, QualityConfig}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CheckRunTest {

  @Test
  def scheduledCheckReadsTodaysDirOfASavedConfig(): Unit = {
    // path ends in a slash, so the value saved as file_path is exactly the prefix of the day
    // directories written below.
    val (path, today) = (new File("runs").getAbsolutePath + "/", Calendar.getInstance().toYYYYMMDD)
    Packets.write(s"${path}day=$today/FlumeData.1", Seq(realtime("LA101TU0000000004")))
    // An empty directory for another day; only today's single frame must be counted, giving
    // row_count 1.
    Packets.write(s"${path}day=20210411/FlumeData.1", Seq())
    // The config asks only for row_count, so the stored result is exactly {"row_count":1}.
    QualityConfig.saveCheck(path, """{"row_count":true}""", Db.url, "root", "")
    try {
      Check.run()
      assertEquals(Some("""{"row_count":1}"""), Db.one("SELECT result FROM quality_execute WHERE file_path=? AND day=?", path, today))
    } finally Db.clear(path)
  }

  @Test
  def aShortRecordAfterALongOneIsReadByItsOwnBytes(): Unit = {
    val (file, frame) = (new File("short/FlumeData.1").getAbsolutePath, Frames.bytes(realtime("LA101TU0000000006")))
    // the second record is the first one cut short: it holds no whole frame
    Packets.writeBytes(file, Seq(frame, frame.dropRight(1)))
    assertEquals(1, Check.file2df(file).count())
  }
}
