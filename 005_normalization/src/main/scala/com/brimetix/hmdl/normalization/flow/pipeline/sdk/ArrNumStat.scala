/*
 * Bundles six Double summary statistics: range, mean, spread and shape measures.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

case class ArrNumStat(min: Double, max: Double, mean: Double, stddev: Double, skewness: Double, kurtosis: Double)
