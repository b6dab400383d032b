/*
 * Row shape for per-column frequency results: column name, distinct-item count, item-to-count map.
 */
package com.brimetix.hmdl.normalization.utils

case class NameFreq(name: String, count: Int, value: Map[String, Long])
