package com.mitefen.android.base

abstract class BaseRoomItem<T>{

    /**
     * Deletes this item's row. Entities whose rows are deleted one at a time (GroceryListItem)
     * override this with their DAO's delete by key; the others are only cleared as whole tables.
     */
    open fun delete() {
    }

}
