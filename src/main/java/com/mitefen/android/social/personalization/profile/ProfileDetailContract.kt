/*
 * Declares the view and presenter interfaces of the profile detail screen. The view shows update
 * and email errors, household invite outcomes and members, the website, and the eating-style
 * options with one marked as selected. The presenter receives edits to the names, email, about-me
 * text and website, each through a Changed and an Entered callback. It also receives household
 * invites by email, swipe-to-remove of members, website clicks and eating-style choices.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.social.personalization.household.HouseholdMember
import com.mitefen.android.social.personalization.tastepreferences.EatingStyleOption

import java.util.ArrayList

interface ProfileDetailContract {
    interface View {
        fun showUpdateError(errorMessage: String)
        fun showEmailError(errorMessage: String)
        fun showHouseholdInviteEmailAccepted()
        fun showHouseholdInviteEmailInvalid()
        fun showHouseholdError(errorMessage: String)
        fun showHousehold(members: ArrayList<HouseholdMember>)
        fun showWebsite(website: String)
        fun showEatingStyleOptions(eatingStyleOptions: ArrayList<EatingStyleOption>, selectedPosition: Int)
    }

    interface Presenter {
        fun onFirstNameChanged(firstName: String)
        fun onLastNameChanged(lastName: String)
        fun onFirstNameEntered(firstName: String)
        fun onLastNameEntered(lastName: String)
        fun onEmailChanged(email: String)
        fun onAboutMeChanged(aboutMe: String)
        fun onEmailEntered(email: String)
        fun onAboutMeEntered(aboutMe: String)
        fun onUserEmailEnteredForHousehold(email: String)
        fun onHouseholdMemberSwipedToRemove(householdMember: HouseholdMember)
        fun onWebsiteChanged(website: String)
        fun onWebsiteEntered(website: String)
        fun onWebsiteClicked(website: String)
        fun onEatingStyleSelected(eatingStyleOption: EatingStyleOption)
    }
}
