/*
 * Declares an empty final class with no fields or methods.
 */
package com.mitefen.android.myrecipes.model.database;

public final class MyRecipesJobIntentService$MyRecipesIntentBuilder$$ExternalSyntheticApiModelOutline0 {
}
