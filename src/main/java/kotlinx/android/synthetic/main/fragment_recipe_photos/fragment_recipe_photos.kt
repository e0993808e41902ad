// The views of R.layout.fragment_recipe_photos that RecipePhotoViewFragment reads through
// `import kotlinx.android.synthetic.main.fragment_recipe_photos.*`, in the form the Kotlin Android
// Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.fragment_recipe_photos

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.mitefen.android.R
import com.mitefen.android.widgets.CirclePagerIndicator

val Fragment.imagesViewPager: ViewPager get() = requireView().findViewById(R.id.imagesViewPager)
val Fragment.circlePageIndicator: CirclePagerIndicator get() = requireView().findViewById(R.id.circlePageIndicator)
val Fragment.arrowLeft: ImageView get() = requireView().findViewById(R.id.arrowLeft)
val Fragment.arrowRight: ImageView get() = requireView().findViewById(R.id.arrowRight)
