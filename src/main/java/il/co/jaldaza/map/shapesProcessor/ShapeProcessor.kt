/*
 * Declares the contract for turning map shapes into render data, click data and errors. Each run's
 * results come back together in one ProcessResult, and concat can merge several.
 */
package il.co.jaldaza.map.shapesProcessor

import il.co.jaldaza.map.gl.Lifetime
import il.co.jaldaza.map.gl.ShapeData
import il.co.jaldaza.map.shapes.MapShape
import il.co.jaldaza.map.view.ClickData

interface ShapeProcessor {

	class ProcessResult(val shapes: List<ShapeData>, val clicks: List<ClickData> = emptyList(), val error: List<Throwable> = emptyList()){
		companion object{
			/**
			 * Keeps shapes, clicks and errors in the order of the given results; an empty
			 * collection gives three empty lists.
			 */
			fun concat(results: Collection<ProcessResult>) : ProcessResult{
				val shapes   = results.map{it.shapes }.flatten()
				val clicks   = results.map{it.clicks }.flatten()
				val errors = results.map{it.error }.flatten()
				return ProcessResult(shapes, clicks, errors)
			}
		}
	}

	fun process(shapes: Collection<MapShape>, lifetime: Lifetime) : ProcessResult
}
