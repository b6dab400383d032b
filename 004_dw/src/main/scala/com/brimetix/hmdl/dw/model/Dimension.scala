/*
 * Immutable record pairing a string id with an ordered list of strings.
 */
package com.brimetix.hmdl.dw.model

/**
 * Case-class equality compares both fields, so list order matters.
 */
case class Dimension(id: String, dims: List[String])
