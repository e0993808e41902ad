// The views of R.layout.fragment_my_profile that MyProfileDetailViewFragment reads through
// `import kotlinx.android.synthetic.main.fragment_my_profile.*`, in the form the Kotlin Android
// Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.fragment_my_profile

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mitefen.android.R

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.saveButton: View get() = requireView().findViewById(R.id.saveButton)
