package com.mitefen.android.base

abstract class BaseRoomItem<T>{

    fun delete() {
    }

}
