// The views of R.layout.my_profile_detail that MyProfileDetailViewFragment reads from the inflated
// header through `import kotlinx.android.synthetic.main.my_profile_detail.view.*`, in the form the
// Kotlin Android Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.my_profile_detail.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.mitefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * These are extensions on View, not Activity. Each calls findViewById on the receiver, which
 * searches that view and its descendants, so they must be called on the inflated profile header,
 * or on a view containing it.
 */
val View.recipesStatistic: View get() = findViewById(R.id.recipesStatistic)
val View.followersStatistic: View get() = findViewById(R.id.followersStatistic)
val View.followingStatistic: View get() = findViewById(R.id.followingStatistic)
/**
 * Fragment.avatar in the non-view package has the same name and type. The receiver picks which one
 * runs: any view here, the fragment's root through requireView() there.
 */
val View.avatar: CircleImageView get() = findViewById(R.id.avatar)
val View.uploadAvatarIcon: ImageView get() = findViewById(R.id.uploadAvatarIcon)
val View.usernameText: TextView get() = findViewById(R.id.usernameText)
val View.proIcon: ImageView get() = findViewById(R.id.proIcon)
val View.proLabel: TextView get() = findViewById(R.id.proLabel)
val View.firstNameText: EditText get() = findViewById(R.id.firstNameText)
val View.lastNameText: EditText get() = findViewById(R.id.lastNameText)
val View.websiteText: EditText get() = findViewById(R.id.websiteText)
val View.emailAddressText: EditText get() = findViewById(R.id.emailAddressText)
val View.aboutMeText: EditText get() = findViewById(R.id.aboutMeText)
val View.eatingStylePreferenceSpinner: Spinner get() = findViewById(R.id.eatingStylePreferenceSpinner)
/**
 * These two also exist as Fragment properties, but these versions work on any view holding them,
 * with no need for the fragment's own view.
 */
val View.myHouseholdInviteEmailAddressEntryText: EditText get() = findViewById(R.id.myHouseholdInviteEmailAddressEntryText)
val View.myHouseholdInviteEmailAddressContainer: TextInputLayout get() = findViewById(R.id.myHouseholdInviteEmailAddressContainer)
/**
 * Typed as ProgressBar, so a different view class under this id fails at the cast.
 */
val View.profileLoadingView: ProgressBar get() = findViewById(R.id.profileLoadingView)
