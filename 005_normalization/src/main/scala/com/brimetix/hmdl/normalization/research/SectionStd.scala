/*
 * Pairs a Long section with a Double std as one immutable case class record.
 */
package com.brimetix.hmdl.normalization.research

case class SectionStd(section: Long,std: Double)
