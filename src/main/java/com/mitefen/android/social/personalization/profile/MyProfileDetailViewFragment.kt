/*
 * Shows the signed-in user's profile in a dialog and lets them edit it, acting as the view half of
 * MyProfileDetailContract while the presenter holds the logic. The editable profile header is
 * inflated lazily and placed above the household members in one RecyclerView adapter, with a
 * footer view after them. Edits reach the presenter on every text change and again when a field
 * loses focus. The presenter calls back into the show methods to fill the header, the household
 * list and the eating-style spinner. The host activity must implement Listener, which is how
 * camera requests leave the dialog.
 */
package com.mitefen.android.social.personalization.profile

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.WebViewActivity
import com.mitefen.android.image.Injection
import com.mitefen.android.image.PhotoUploadFragment
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.household.HouseholdAdapter
import com.mitefen.android.social.personalization.household.HouseholdMember
import com.mitefen.android.social.personalization.tastepreferences.EatingStyleOption
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.DividerItemDecoration
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.KeyboardUtil
import com.mitefen.android.widgets.NothingSelectedSpinnerAdapter
import com.mitefen.android.widgets.SwipeToDismissItemTouchHelperCallback
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.fragment_my_profile.*
import kotlinx.android.synthetic.main.my_profile_detail.*
import kotlinx.android.synthetic.main.my_profile_detail.view.*

class MyProfileDetailViewFragment : AppCompatDialogFragment(), MyProfileDetailContract.View {

    override lateinit var presenter: MyProfileDetailContract.Presenter
    // Holds the host activity from onAttach until onDetach, so calls made after detach do nothing.
    private var listener: Listener? = null
    // Checked and cleared in onResume so a pending photo request runs at most once per resume.
    private var showPhotoSelectionUi: Boolean = false
    // Casts the fragment's root view to ViewGroup for layout params only (attachToRoot is false),
    // so first use must come after onCreateView has returned a view. A null view makes the cast
    // throw.
    private val headerViewHolder: PreferencesViewHolder by lazy {
        val inflater = LayoutInflater.from(activity)
        val container = view as ViewGroup
        val view = inflater.inflate(R.layout.my_profile_detail, container, false)
        PreferencesViewHolder(view)
    }
    // Inflated the same way as the header and added after the household rows.
    private val footer: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.toolbar_space, view as ViewGroup, false)
    }
    // Built once on first use, which happens in onViewCreated, and holds the header, the household
    // rows and the footer. The same instance backs the swipe helper, so a swipe reaches the
    // listener below.
    private val adapter: HouseholdAdapter by lazy {
        HouseholdAdapter(MiteFenApplication.INSTANCE, null, object : HouseholdAdapter.HouseholdListener {
            override fun onMemberUninvited(householdMember: HouseholdMember) {
                // The swiped row is only reported here; the list changes when the presenter next
                // calls showHousehold.
                presenter.onHouseholdMemberSwipedToRemove(householdMember)
            }
        }).apply {
            addHeaderView(headerViewHolder.containerView)
            setHasStableIds(true)
            addFooterView(footer)
        }
    }

    // Only wraps the inflated header; the synthetic containerView.x accessors find each child view
    // inside it.
    class PreferencesViewHolder(val containerView: View)

    // Fills every header field from me. If the text watchers from setClickListeners are already
    // attached, the setText calls below fire them, so the presenter gets the loaded values back as
    // changes.
    override fun showProfile(me: Me) {
        with(headerViewHolder) {
            setStatView(containerView.recipesStatistic,
                Integer.toString(me.totalRecipeCount),
                Utils.getQuantityString(MiteFenApplication.INSTANCE, R.plurals.recipe,
                    me.totalRecipeCount, me.totalRecipeCount))
            setStatView(containerView.followersStatistic,
                Integer.toString(me.followersCount),
                Utils.getQuantityString(MiteFenApplication.INSTANCE, R.plurals.followers,
                    me.followersCount, me.followersCount))
            setStatView(containerView.followingStatistic,
                Integer.toString(me.followingCount),
                MiteFenApplication.INSTANCE.getString(R.string.following))

            // When profile is null the avatar image is left as it was.
            me.profile?.let {
                Utils.load(containerView.avatar, it.photo)
            }
            containerView.usernameText.text = me.getDisplayName(MiteFenApplication.INSTANCE)
            containerView.proIcon.visibility = if (me.isPro) View.VISIBLE else View.GONE
            containerView.proLabel.visibility = if (me.isPro) View.VISIBLE else View.GONE

            // A null name, URL, email or bio shows as an empty field.
            containerView.firstNameText.setText(me.profile?.firstName)
            containerView.lastNameText.setText(me.profile?.lastName)
            containerView.websiteText.setText(me.profile?.homeUrl)
            // Puts the launch icon in the end slot, index 2 of compoundDrawables, which the
            // website touch listener measures.
            containerView.websiteText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                Utils.getTintedDrawable(containerView.websiteText.context,
                    R.drawable.ic_launch_white_18dp,
                    R.color.website_blue), null)
            containerView.emailAddressText.setText(me.personalData?.email)
            containerView.aboutMeText.setText(me.profile?.bio)

            // The adapter is null until showEatingStyleOptions has run, and then the selection is
            // skipped. The cast expects the NothingSelectedSpinnerAdapter wrapping an ArrayAdapter
            // that showEatingStyleOptions installs.
            containerView.eatingStylePreferenceSpinner.adapter?.let { spinnerAdapter ->
                @Suppress("UNCHECKED_CAST")
                val eatingStyleAdapter = (spinnerAdapter as NothingSelectedSpinnerAdapter).adapter
                        as ArrayAdapter<EatingStyleOption>
                // Matches the stored eating style against each option key. With options [a, b, c]
                // and a stored style equal to b's key, position is 1 and row 2 is selected. With
                // no match, position is -1 and the spinner keeps its current row.
                val position = (0 until eatingStyleAdapter.count).asSequence()
                    .map { eatingStyleAdapter.getItem(it) }
                    .filterIsInstance<EatingStyleOption>()
                    .toList()
                    .indexOfFirst { it.key == me.preferences?.eatingStyle }
                // The first spinner row is the "nothing selected" entry
                if (position >= 0) {
                    containerView.eatingStylePreferenceSpinner.setSelection(position + 1)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Listener fails at attach time, with a message naming the
        // required interface.
        try {
            listener = context as Listener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement MyProfileDetailViewFragment.Listener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // start runs on every resume, not only the first, including when the dialog returns from
        // an upsell or the camera.
        presenter.start()
        if (showPhotoSelectionUi) {
            showPhotoSelectionUi = false
            showPhotoSelectionUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gives the extension a factory that builds a UserAvatarCameraPresenter from the image
        // repository and the PhotoUploadFragment, under the tag "CameraView".
        childFragmentManager.performActionOnFragment<PhotoUploadFragment>({
            UserAvatarCameraPresenter(Injection.provideImageRepository(), it)
        }, "CameraView")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading this adapter here triggers the lazy header and footer, which is safe because the
        // fragment's view is set by now.
        recyclerView.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@MyProfileDetailViewFragment.adapter
            addItemDecoration(DividerItemDecoration(recyclerView.context, null))
            // Swipes go to the household adapter's callback, which ends in onMemberUninvited
            // above.
            ItemTouchHelper(SwipeToDismissItemTouchHelperCallback(this@MyProfileDetailViewFragment.adapter))
                .attachToRecyclerView(this)
        }
        // Closing and saving behave the same, hiding the keyboard and dismissing. Field values
        // have already reached the presenter through the watchers and focus listeners.
        toolbar.setNavigationOnClickListener {
            KeyboardUtil.hideKeyboard(activity)
            dismiss()
        }

        saveButton.setOnClickListener {
            KeyboardUtil.hideKeyboard(activity)
            dismiss()
        }
        setClickListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setClickListeners() {
        with(headerViewHolder) {
            // The icon and the avatar both lead to the same presenter call.
            containerView.uploadAvatarIcon.setOnClickListener { presenter.onAvatarPhotoClicked() }
            containerView.avatar.setOnClickListener {
                presenter.onAvatarPhotoClicked()
            }
            // Opens the website only on ACTION_UP whose view-relative x falls within the end drawable's
            // width of the field's right edge. For example, with width = 1000 and a 54px icon, x >= 946
            // counts. Any other touch returns false so normal editing still works.
            containerView.websiteText.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP &&
                    event.x >=
                    containerView.websiteText.width - containerView.websiteText
                        .compoundDrawables[2].bounds.width()) {
                    presenter.onWebsiteClicked(containerView.websiteText.text.toString())
                    return@setOnTouchListener true
                }
                false
            }

            // Submits the entered address for the GO, NEXT, DONE and SEND actions, sending "" when
            // the text is null. It returns true for every action, including ones it does not
            // submit on.
            containerView.myHouseholdInviteEmailAddressEntryText.setOnEditorActionListener { view, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEND) {
                    presenter.onUserEmailEnteredForHousehold(
                        view.text?.toString() ?: ""
                    )
                }
                // true if the listener has consumed the event, false otherwise
                true
            }

            Utils.disableErrorOnTextChange(containerView.myHouseholdInviteEmailAddressContainer)
            Utils.clearErrorOnTextChange(containerView.myHouseholdInviteEmailAddressEntryText)

            // Losing focus sends the final value through the presenter's Entered method, separate
            // from the per-keystroke Changed calls below.
            containerView.firstNameText.setOnFocusChangeListener {  _, hasFocus ->
                if (!hasFocus) presenter.onFirstNameEntered(containerView.firstNameText.text.toString())
            }

            containerView.lastNameText.setOnFocusChangeListener {  _, hasFocus ->
                if (!hasFocus) presenter.onLastNameEntered(containerView.lastNameText.text.toString())
            }

            containerView.emailAddressText.setOnFocusChangeListener {  _, hasFocus ->
                if (!hasFocus) presenter.onEmailEntered(containerView.emailAddressText.text.toString())
            }

            containerView.aboutMeText.setOnFocusChangeListener {  _, hasFocus ->
                if (!hasFocus) presenter.onAboutMeEntered(containerView.aboutMeText.text.toString())
            }

            containerView.websiteText.setOnFocusChangeListener {  _, hasFocus ->
                if (!hasFocus) presenter.onWebsiteEntered(containerView.websiteText.text.toString())
            }

            // Fires after each edit, typed or set by showProfile, and passes the full current
            // text.
            containerView.firstNameText.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    presenter.onFirstNameChanged(editable.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

            containerView.lastNameText.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    presenter.onLastNameChanged(editable.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

            containerView.emailAddressText.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    presenter.onEmailChanged(editable.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

            containerView.aboutMeText.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    presenter.onAboutMeChanged(editable.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })

            containerView.websiteText.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    presenter.onWebsiteChanged(editable.toString())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Keeps the keyboard in whatever state it had when the dialog window opens.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        return dialog
    }

    // The view and its title and label children may each be missing; those updates are skipped
    // without error.
    private fun setStatView(view: View?, num: String, displayLabel: String) {
        view?.findViewById<TextView>(R.id.title)?.run {
            text = num
        }
        view?.findViewById<TextView>(R.id.label)?.run {
            text = displayLabel
        }
    }

    // Replaces the invited list and redraws the whole adapter, header and footer included.
    override fun showHousehold(household: ArrayList<HouseholdMember>) {
        adapter.invitedList = household
        adapter.notifyDataSetChanged()
    }

    override fun setLoadingIndicator(loading: Boolean) {
        // recyclerView is null-checked because the synthetic lookup gives null when there is no
        // view.
        recyclerView?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        headerViewHolder.containerView.profileLoadingView.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun showEatingStyleOptions(eatingStyleOptions: ArrayList<EatingStyleOption>, selectedPosition: Int) {
        // Returns early when the fragment is detached, which is what makes the activity!! below
        // hold.
        activity ?: return

        val eatingStyleSpinnerAdapter = ArrayAdapter<EatingStyleOption>(activity!!,
            R.layout.eating_style_spinner_item,
            android.R.id.text1,
            eatingStyleOptions)

        // Wraps the options so the spinner gets an extra placeholder row at position 0. With no
        // context, the spinner's adapter is set to null.
        headerViewHolder.containerView.eatingStylePreferenceSpinner.adapter =
            context?.let {
                NothingSelectedSpinnerAdapter(eatingStyleSpinnerAdapter,
                    R.layout.no_selection_eating_style_spinner_view,
                    context = it)
            }

        eatingStyleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
            headerViewHolder.containerView.eatingStylePreferenceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                // The placeholder row is not an EatingStyleOption, so choosing it gives null and
                // the presenter is not told.
                val eatingStyleOption = parent.getItemAtPosition(position) as? EatingStyleOption

                eatingStyleOption?.let {
                    presenter.onEatingStyleSelected(it)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Do nothing
            }
        }
        // The listener is set before this selection, so the preselected option can be reported
        // back through onEatingStyleSelected.
        headerViewHolder.containerView.eatingStylePreferenceSpinner.isEnabled = true
        // This uses the same one-row offset for the placeholder: selectedPosition 0 selects row 1, and
        // -1 selects row 0, the "nothing selected" entry.
        headerViewHolder.containerView.eatingStylePreferenceSpinner.setSelection(selectedPosition + 1)
    }

    override fun showHouseholdInviteEmailAccepted() {
        // Clears the invite field and hides the keyboard after the presenter accepts an address.
        myHouseholdInviteEmailAddressEntryText.text?.clear()
        Utils.hideKeyboard(myHouseholdInviteEmailAddressEntryText)
    }

    override fun showHouseholdInviteEmailInvalid() {
        // Shows the error on the input container, then scrolls the list by 24dp converted to
        // pixels, with no scroll when detached.
        myHouseholdInviteEmailAddressContainer.error = getString(
            R.string.error_invalid_email)
        context?.let {
            val scrollDistance = Utils.convertDpToPixel(it, 24F)
            recyclerView.scrollBy(0, scrollDistance)
        }
    }

    override fun showProfileError(error: String) {
        view?.let {
            Utils.showSnackbar(it, error)
        }
    }

    override fun showHouseholdError(error: String) {
        view?.let {
            Utils.showSnackbar(it, error)
        }
    }

    override fun showEmailError(error: String) {
        // Null-safe, so the call does nothing when the view is gone.
        profileEmailContainer?.error = error
    }

    override fun showUpdateError(error: String) {
        view?.let {
            Utils.showSnackbar(it, error)
        }
    }

    override fun showUnauthorized() {
    }

    override fun showWebsite(webUrl: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        // The entered text goes through NetworkUtils.generateFullUrl before it is parsed into the
        // intent's data URI.
        intent.data = Uri.parse(NetworkUtils.generateFullUrl(webUrl))
        intent.putExtra("Title", getString(R.string.my_website_title))
        intent.putExtra("AnalyticsScreenName", "Cook Website")
        activity?.startActivity(intent)
    }

    override fun showPhotoSelectionUi() {
        // Does nothing after onDetach, since the listener is null by then.
        listener?.onShowCamera()
    }

    // Clears any Glide request on the avatar first, so a slower earlier load cannot overwrite the
    // upload icon.
    fun showLoadingNewAvatar() {
        Glide.clear(avatar)
        avatar
            .setImageDrawable(ContextCompat.getDrawable(avatar.context,
                R.drawable.ic_file_upload_white_36px))
    }

    override fun showProUpsell(requestCode: Int) {
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(IntentUtils.getProUpsellIntent(context,
            "EditProfile",
            Intent()),
            requestCode)
    }

    override fun showAccountUpsell(requestCode: Int) {
        startActivityForResult(IntentUtils.getAccountUpsellIntent(context, Intent()), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded with its request code; the presenter decides which ones are
        // upsell results.
        presenter.onUpsellResult(requestCode, resultCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; all data comes from the presenter once it starts.
         */
        fun newInstance() = MyProfileDetailViewFragment()
    }

    // Implemented by the host activity; onShowCamera is called from showPhotoSelectionUi.
    interface Listener {
        fun onShowCamera()
    }
}
