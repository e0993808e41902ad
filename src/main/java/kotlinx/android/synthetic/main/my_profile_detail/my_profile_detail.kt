// The views of R.layout.my_profile_detail that MyProfileDetailViewFragment reads through
// `import kotlinx.android.synthetic.main.my_profile_detail.*`, in the form the Kotlin Android
// Extensions plugin generated (the plugin has no Maven form).
package kotlinx.android.synthetic.main.my_profile_detail

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.mitefen.android.R
import de.hdodenhof.circleimageview.CircleImageView

val Fragment.avatar: CircleImageView get() = requireView().findViewById(R.id.avatar)
val Fragment.profileEmailContainer: TextInputLayout get() = requireView().findViewById(R.id.profileEmailContainer)
val Fragment.myHouseholdInviteEmailAddressEntryText: EditText get() = requireView().findViewById(R.id.myHouseholdInviteEmailAddressEntryText)
val Fragment.myHouseholdInviteEmailAddressContainer: TextInputLayout get() = requireView().findViewById(R.id.myHouseholdInviteEmailAddressContainer)
