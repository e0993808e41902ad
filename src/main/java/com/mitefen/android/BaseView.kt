/*
 * Binds a view to a presenter bounded by BasePresenter; the var allows reassignment.
 */
package com.mitefen.android

interface BaseView<T : BasePresenter> {
    var presenter: T
}
