/*
 * Cuts a sample VIN by the index ranges of the VINPart values. Each piece must be where expected,
 * and the pieces joined in declaration order must rebuild the whole VIN.
 */
package com.brimetix.hmdl.common.utils

import com.brimetix.hmdl.common.model.VINParts
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class VINPartTest {
  @Test def partsSplitVin(): Unit = {
    val vin = "LSVAB4187E2123456"
    // getIndex and getEnd are 1-based, hence the - 1 passed to substring.
    val parts = VINParts(VINPart.values.toList).parts.map(p => p.name -> vin.substring(p.getIndex - 1, p.getEnd - 1)).toMap
    assertEquals("LSV", parts("country") + parts("brand"))
    assertEquals("123456", parts("sequence"))
    assertEquals(vin, VINPart.values.map(p => parts(p.name)).mkString)
  }
}
