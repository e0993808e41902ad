// Stand-in for KotterKnife (kotterknife.bindView; never published as an artifact): the one form the
// app uses, a RecyclerView.ViewHolder property bound lazily to the item view's child with the id.
package kotterknife

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        object : ReadOnlyProperty<RecyclerView.ViewHolder, V> {
            private var view: V? = null

            override fun getValue(thisRef: RecyclerView.ViewHolder, property: KProperty<*>): V =
                    view ?: (thisRef.itemView.findViewById<V>(id)
                            ?: throw IllegalStateException("View ID $id for '${property.name}' not found."))
                            .also { view = it }
        }
