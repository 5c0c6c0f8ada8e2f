/*
 * Checks NotchHelper, KeyboardStatusDetector and the dp, sp and px conversion helpers under
 * Robolectric. Notch and status-bar heights come from the window insets, which the tests change by
 * handing a modified InsetsState to the decor view's insets controller and then idling the main
 * looper. Keyboard state is driven by changing the shadow display height and dispatching pre-draw
 * on the watched view, with the same sequence for an activity, a fragment and a content view below
 * a status bar.
 */
package com.syvitia.tsh.notch

import android.app.Activity
import android.graphics.Insets
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.view.DisplayCutout
import android.view.InsetsSource
import android.view.InsetsState
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets.Type.statusBars
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class ScreenHelpersTest {
    /**
     * A fragment with a plain FrameLayout view, so the detector has a fragment view to watch.
     */
    class Page : Fragment() {
        override fun onCreateView(i: LayoutInflater, c: ViewGroup?, s: Bundle?): View = FrameLayout(i.context)
    }

    /**
     * Runs the pending main-looper tasks so that inset changes are delivered before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun notchFromCutoutElseMinusOne() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(NotchHelper.hasNotch(a))
        // With no cutout, getNotchHeight answers -1, while the status bar is still 24 px high.
        assertEquals(-1, NotchHelper.getNotchHeight(a))
        assertEquals(24, NotchHelper.getStatusBarHeight(a))
        // the window manager reports a cutout 80 px high
        val insets = a.window.decorView.viewRootImpl.insetsController
        val state = InsetsState(insets.state, true)
        // A top inset of 80 px, with the bounding rect 0,0,100,80.
        state.setDisplayCutout(DisplayCutout(Insets.of(0, 80, 0, 0), null, Rect(0, 0, 100, 80), null, null))
        insets.onStateChanged(state)
        idle()
        assertTrue(NotchHelper.hasNotch(a))
        assertEquals(80, NotchHelper.getNotchHeight(a))
    }

    // the visible frame is the display: hidden while it is full, shown while it is 300 px shorter
    private fun shownAndHidden(root: View, detector: KeyboardStatusDetector): List<String> {
        val calls = mutableListOf<String>()
        detector.setListener(object : KeyboardListener {
            override fun onKeyboardStateChanged(visible: Boolean, rootHeight: Int, keyboardHeight: Int) {
                calls += "$visible $rootHeight $keyboardHeight"
            }
        })
        val h = ShadowDisplay.getDefaultDisplay().height
        // Full, shrunk, shrunk, full, full: because the heights repeat, one call per show and one
        // per hide proves the listener fires only on a change.
        for (bottom in listOf(h, h - 300, h - 300, h, h)) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(bottom)
            root.viewTreeObserver.dispatchOnPreDraw()
        }
        return calls
    }

    @Test
    fun keyboardOncePerShowAndHide() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val onActivity = KeyboardStatusDetector().attachToActivity(a)
        // rootHeight stays 470 for both calls, and the hidden call reports a keyboard of 0.
        assertEquals(listOf("true 470 300", "false 470 0"), shownAndHidden(a.requireViewById(android.R.id.content), onActivity))

        val fa = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Page()
        fa.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        val onFragment = KeyboardStatusDetector().attachToFragment(page)
        assertEquals(listOf("true 470 300", "false 470 0"), shownAndHidden(page.requireView(), onFragment))

        // a content view below a 24 px status bar
        val b = Robolectric.buildActivity(Activity::class.java).setup().get()
        val insets = b.window.decorView.viewRootImpl.insetsController
        val state = InsetsState(insets.state, true)
        // A status-bar frame of 0,0,320,24 lays the bar across the top 24 px.
        state.getOrCreateSource(InsetsSource.createId(null, 0, statusBars()), statusBars()).setFrame(0, 0, 320, 24)
        insets.onStateChanged(state)
        idle()
        val belowBar = KeyboardStatusDetector().attachToActivity(b)
        // Below the bar the root shrinks by 24, from 470 to 446, while the keyboard height stays
        // 300.
        assertEquals(listOf("true 446 300", "false 446 0"), shownAndHidden(b.requireViewById(android.R.id.content), belowBar))
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dimensionsRoundOrTruncate() {
        // With hdpi the density is 1.5. dpToPx(1) gives 1.5 + 0.5 = 2, pxToDp(4) gives 2.67 + 0.5
        // = 3.17, so 3, and dipToPixels(1) truncates 1.5 to 1.
        val c = RuntimeEnvironment.getApplication()
        // density 1.5: rounding ones add 0.5, the *ToPixels ones truncate
        assertEquals(listOf(2, 2, 3, 3, 1, 1),
            listOf(dpToPx(c, 1f), spToPx(c, 1f), pxToDp(c, 4f), pxToSp(c, 4f), 1f.dipToPixels(c), 1f.spToPixels(c)))
    }
}
