/*
 * Runs Robolectric tests against a server with the seed's user signed in, on a portrait phone
 * screen. Each test opens the phone start, opens the drawer, switches it to profile mode through
 * its header and taps an entry. Each page the app starts is built by open from the intent
 * nextStarted returns. setUp clears cached profile and PIN state and pushes this server's security
 * settings into SecurityManager. Results that arrive asynchronously, from list layout or from the
 * server, are polled with waitFor and never read once.
 */
package com.talnemex.smartphone

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.PhoneTestSupport.Pace
import com.talnemex.TvTestSupport
import com.talnemex.PhoneTestSupport.app
import com.talnemex.PhoneTestSupport.find
import com.talnemex.PhoneTestSupport.idle
import com.talnemex.PhoneTestSupport.nextStarted
import com.talnemex.PhoneTestSupport.phoneStart
import com.talnemex.PhoneTestSupport.startServer
import com.talnemex.PhoneTestSupport.stop
import com.talnemex.PhoneTestSupport.texts
import com.talnemex.PhoneTestSupport.waitFor
import com.talnemex.PhoneTestSupport.waitForTexts
import com.talnemex.androidtv.activity.ChangePasswordActivity
import com.talnemex.androidtv.activity.ProfileEditorActivity
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiHolder
import com.talnemex.api.ApiUser
import com.talnemex.cache.ProfileCache
import com.talnemex.leanback.activity.CreatePinCodeActivity
import com.talnemex.pininput.PinCodeLayout
import com.talnemex.v3.activity.AccountActivity
import com.talnemex.v3.activity.ProfilesListActivity
import com.talnemex.v3.activity.PromoCodeActivity
import com.talnemex.v3.activity.PromoProductsActivity
import com.talnemex.v3.activity.SecurityActivity
import com.talnemex.v3.entities.PinVerificationManager
import com.talnemex.v3.entities.SecurityManager
import com.talnemex.v3.entities.SecuritySettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import rx.subjects.BehaviorSubject
import server.Server

/**
 * The drawer's profile mode on the phone, signed in as the seed's user: profiles management, the account page and,
 * from it, promo code, change password and security, each as the user taps through them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class PhoneAccountPagesTest {
    private lateinit var server: Server

    @Before
    fun setUp() {
        // Each test gets its own server, signed in, so profiles, passwords and security settings
        // changed by one test do not reach the next.
        server = startServer(signIn = true)
        // The current profile is read again for the signed-in user, as the TV's account tests do.
        ProfileCache.invalidate()
        // The security settings an earlier test's server left are read again from this one.
        PinVerificationManager.reset()
        // get(null) reads a static field, so this replaces the settings every subscriber sees with
        // the ones this server returns, rather than the last test's.
        @Suppress("UNCHECKED_CAST")
        (SecurityManager::class.java.getDeclaredField("settingsSubject").apply { isAccessible = true }.get(null) as BehaviorSubject<SecuritySettings>)
            .onNext(SecuritySettings(ApiUser().securitySettings().toBlocking().value()))
    }

    @After
    fun tearDown() = stop(server)

    /**
     * The activity class comes from the intent's component name, so an intent without a component
     * fails at the !!; setup() takes the activity through create, start and resume.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The phone start; the drawer's header switches the menu to its profile mode, whose entry [title] is tapped. */
    private fun openProfileModePage(title: String): Activity {
        val container = phoneStart()
        // Opened without animation, so the header can be found without waiting for the drawer to
        // slide in.
        container.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        var header: View? = null
        // The header is polled until it is shown; on timeout the failure lists the texts that were
        // visible.
        waitFor(failure = { "no profile header: " + texts(container.window.decorView) }) {
            header = find(container.window.decorView) { it.id == R.id.profileLayout && it.isShown }; header != null
        }
        header!!.performClick()
        // The list's changes are laid out as its animations' frames fall due.
        waitForTexts(container, title, pace = Pace(400, 50, 100))
        // The click goes to the title's parent view, the entry's row, and not to the label itself.
        find(container.window.decorView) { it is TextView && it.text.toString() == title }!!.let { (it.parent as View).performClick() }
        return open(nextStarted())
    }

    /**
     * Clicks the view with this id and builds whatever activity that click started.
     */
    private fun tap(activity: Activity, id: Int): Activity {
        activity.findViewById<View>(id).performClick()
        return open(nextStarted())
    }

    @Test
    fun profilesManagementListsTheProfilesAndTheCreateEntryWhoseProfileShowsOnReturn() {
        val profiles = openProfileModePage("Profiles")
        assertTrue(profiles is ProfilesListActivity)
        val list = profiles.findViewById<RecyclerView>(R.id.items)
        val shows = { names: List<String> ->
            waitFor(failure = { "profiles: " + texts(list) }) {
                // RecyclerView creates its rows only during layout, so each try measures and lays
                // it out at a fixed 1000 by 2000 px before reading its texts.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1000, 2000)
                texts(list) == names
            }
        }
        // The check is exact and ordered: the seed's two profiles, then the create entry last.
        shows(listOf("Demo", "Second", "New profile"))
        // The create entry opens the profile editor, once its tap's pressed state has shown.
        (find(list) { it is TextView && it.text.toString() == "New profile" }!!.parent as View).performClick()
        val editor = TvTestSupport.opened(ProfileEditorActivity::class.java, Pace(idleMs = 100))
        // A name typed and Create tapped: the editor closes and the list shows the new profile.
        (find(editor.window.decorView) { it is EditText }!! as EditText).setText("Third")
        // Lets the text change reach the editor's listeners before Create is tapped.
        idle()
        // The walk climbs from the "Create" label through its parents to the first clickable one;
        // first throws if none is clickable.
        generateSequence(find(editor.window.decorView) { it is TextView && it.text.toString() == "Create" }) { it.parent as? View }
            .first { it.isClickable }.performClick()
        waitFor(failure = { "the editor stays open" }) { editor.isFinishing }
        // The new profile appears before the create entry, which stays last.
        shows(listOf("Demo", "Second", "Third", "New profile"))
    }

    /** A name typed in a profile's editor, then a gender picked: the row keeps the name, and both are saved. */
    @Test
    fun aNameTypedInTheProfileEditorIsSavedWithTheGenderPickedAfterIt() {
        val profiles = openProfileModePage("Profiles")
        val list = profiles.findViewById<RecyclerView>(R.id.items)
        waitFor(failure = { "profiles: " + texts(list) }) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            "Second" in texts(list)
        }
        (find(list) { it is TextView && it.text.toString() == "Second" }!!.parent as View).performClick()
        val editor = TvTestSupport.opened(ProfileEditorActivity::class.java, Pace(idleMs = 100))
        val tap = { root: View, text: String ->
            generateSequence(find(root) { it is TextView && it.text.toString() == text }) { it.parent as? View }.first { it.isClickable }.performClick()
        }
        // The latest dialog that is still showing, as its decor view, or null if none is showing.
        val dialog = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView }
        waitForTexts(editor, "Your name", "Gender")
        tap(editor.window.decorView, "Your name")
        waitFor { dialog()?.let { find(it) { it is EditText } } != null }
        val name = find(dialog()!!) { it is EditText } as EditText
        name.setText("Sam")
        // Sends the done action the keyboard would send, which submits the name from the dialog.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        tap(editor.window.decorView, "Gender")
        waitFor { dialog()?.let { "Female" in texts(it) } == true }
        tap(dialog()!!, "Female")
        // Reads the profiles from the server as "name gender" strings, for example "Sam female".
        val saved = { ApiUser().profiles.toBlocking().first().data.map { it.name + " " + it.gender } }
        // Passing here means the server holds both the typed name and the gender picked after it.
        waitFor(failure = { "profiles on the server: " + saved() }) { "Sam female" in saved() }
        // The editor's row still shows the typed name after the gender dialog closes.
        assertTrue(texts(editor.window.decorView).toString(), "Sam" in texts(editor.window.decorView))
    }

    @Test
    fun accountShowsItsOptionsAndPromoCodeAndChangePasswordDoTheirJob() {
        val account = openProfileModePage("Account")
        assertTrue(account is AccountActivity)
        waitForTexts(account, "Subscriptions", "My cards", "Manage account", "Change password", "Security", "Promo code", "Logout")

        val promo = tap(account, R.id.promoCode)
        assertTrue(promo is PromoCodeActivity)
        val code = promo.findViewById<EditText>(R.id.promoCode)
        // An unknown code puts an error on the field, with the text of promo_code_not_found.
        code.setText("NOSUCHCODE")
        promo.findViewById<Button>(R.id.activatePromo).performClick()
        waitFor { code.error != null }
        assertEquals(app.getString(R.string.promo_code_not_found), code.error?.toString())
        code.setText("SAVE20")
        promo.findViewById<Button>(R.id.activatePromo).performClick()
        // Only the started intent is checked; the products page itself is not built.
        assertEquals(PromoProductsActivity::class.java.name, nextStarted().component!!.className)

        val change = tap(account, R.id.changePassword)
        assertTrue(change is ChangePasswordActivity)
        assertEquals(listOf("Enter the password of your account", "Enter a new password to sign in with"),
            listOf(R.id.oldPassword, R.id.newPassword).map { change.findViewById<TextInputLayout>(it).hint.toString() })
        change.findViewById<TextInputLayout>(R.id.oldPassword).editText!!.setText("secret1")
        change.findViewById<TextInputLayout>(R.id.newPassword).editText!!.setText("secret99")
        change.findViewById<Button>(R.id.changePassword).performClick()
        waitForTexts(change, "Your password has been changed", "Close")
        // Signing in with the new password against the server shows that the change was saved.
        assertNotNull(ApiAuth().authorizeUser("9120000001", "secret99").toBlocking().value())
        // After the change the same button is labelled Close and finishes the page.
        change.findViewById<Button>(R.id.changePassword).performClick()
        assertTrue(change.isFinishing)

        // Logout signs the user out and closes the page.
        account.findViewById<View>(R.id.signOut).performClick()
        // Sign out is confirmed through the session state first, then through the page finishing.
        waitFor(failure = { "still signed in" }) { !ApiHolder.SessionState.isLoggedIn() }
        waitFor(failure = { "the account page stays open" }) { account.isFinishing }
    }

    @Test
    fun securityCreatesAPinThenTurnsParentalControlOn() {
        val account = openProfileModePage("Account")
        waitForTexts(account, "Security")
        val security = tap(account, R.id.security)
        assertTrue(security is SecurityActivity)
        val pin = security.findViewById<SwitchCompat>(R.id.pinSwitch)
        val parental = security.findViewById<SwitchCompat>(R.id.parentalControlSwitch)
        // The switches are read only after the content layout shows, that is, once the settings
        // have loaded.
        waitFor { security.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        assertFalse(pin.isChecked)
        // Parental control stays disabled while no PIN exists.
        assertFalse(parental.isEnabled)

        pin.performClick()
        val create = open(nextStarted())
        assertTrue(create is CreatePinCodeActivity)
        val pad = create.findViewById<PinCodeLayout>(com.talnemex.leanback.R.id.pinInput)
        // Each digit indexes digits by its value: '2' minus '0' is 2, so "2580" presses num2,
        // num5, num8 and num0. The whole code is entered twice, with idle after each press.
        repeat(2) { "2580".forEach { pad.findViewById<Button>(digits[it - '0']).performClick(); idle() } }
        waitFor { create.isFinishing }
        // The security page follows the account's new settings.
        waitFor { pin.isChecked && parental.isEnabled }
        assertTrue(pin.isChecked)

        parental.performClick()
        // The server is polled first, then the switch, because the switch's checked state follows
        // the saved settings.
        waitFor { ApiUser().securitySettings().toBlocking().value().parentalControl }
        assertTrue(ApiUser().securitySettings().toBlocking().value().parentalControl)
        waitFor { parental.isChecked }
        assertTrue(parental.isChecked)
    }

    /**
     * Indexed by digit value: digits[0] is num0, up to digits[9] for num9.
     */
    private val digits = listOf(com.talnemex.pininput.R.id.num0, com.talnemex.pininput.R.id.num1, com.talnemex.pininput.R.id.num2,
        com.talnemex.pininput.R.id.num3, com.talnemex.pininput.R.id.num4, com.talnemex.pininput.R.id.num5,
        com.talnemex.pininput.R.id.num6, com.talnemex.pininput.R.id.num7, com.talnemex.pininput.R.id.num8,
        com.talnemex.pininput.R.id.num9)
}
