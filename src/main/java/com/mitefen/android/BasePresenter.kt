/*
 * Defines the presenter contract: implementers supply one no-argument start method.
 */
package com.mitefen.android

interface BasePresenter {
	fun start()
}
