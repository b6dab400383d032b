package com.brimetix.hmdl.quality

import com.brimetix.hmdl.quality.Packets.frame
import com.brimetix.hmdl.quality.model.{Configuration, CrossTab, CrossTabs}
import com.brimetix.hmdl.quality.yundu.Check
import net.liftweb.json._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class QualityExecuteTest {

  @Test
  def checkOfOneFile(): Unit = {
    val (a, b, t) = ("LA101TU0000000001", "LA101TU0000000002", 1618070400000L)
    Packets.write("check/FlumeData.1", Seq(frame(a, t, 600, 15, 70), frame(a, t + 10000, 800, 25, 71), frame(b, t, 0, 5, 70)))
    val config = Configuration.empty.copy(cross = Seq(CrossTabs(Seq(CrossTab("accelerator_pedal_position", Some(10))))))
    val result = parse(QualityExecute.check("check", Check.file2df, None, config))
    println(prettyRender(result))
    assertEquals(JInt(3), result \ "row_count")
  }
}
